/*
 * Holds one season row with a Long id and fourteen text columns. DbCtrl copies every field to and
 * from a Brief, sorts on pbdt and uts as text to find the latest entries, and matches rows on shw
 * and ssn.
 */
package com.zenlaro.TV_Chaser.db;

public class season {

    /**
     * DbCtrl.season_2_brief calls toString on this, so a season read there must have a non-null
     * id.
     */
    private Long id;
    private String shw;
    private String labels;
    private String cntr;
    private String done;
    private String epscnt;
    private String plcnt;
    /**
     * Stored as text, so ordering by it is lexical; get_last_season_pbdt and the list queries rely
     * on that ordering.
     */
    private String pbdt;
    private String plurl;
    private String ppurl;
    private String rating;
    private String src;
    /**
     * Also text: get_season_by_name sorts it lexically, while get_all_season_by_name casts it to
     * an integer first.
     */
    private String ssn;
    /**
     * get_last_uts compares this as text to find the greatest value.
     */
    private String uts;
    private String ssncode;

    public season() {
    }

    public season(Long id) {
        this.id = id;
    }

    /**
     * Positional order differs from field order: pbdt comes before plcnt and ssncode before uts,
     * so callers passing values by position must follow this signature, not the field list.
     */
    public season(Long id, String shw, String labels, String cntr, String done, String epscnt, String pbdt, String plcnt, String plurl, String ppurl, String rating, String src, String ssn, String ssncode, String uts) {
        this.id = id;
        this.shw = shw;
        this.labels = labels;
        this.cntr = cntr;
        this.done = done;
        this.epscnt = epscnt;
        this.pbdt = pbdt;
        this.plcnt = plcnt;
        this.plurl = plurl;
        this.ppurl = ppurl;
        this.rating = rating;
        this.src = src;
        this.ssn = ssn;
        this.ssncode = ssncode;
        this.uts = uts;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getShw() {
        return shw;
    }

    public void setShw(String shw) {
        this.shw = shw;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getCntr() {
        return cntr;
    }

    public void setCntr(String cntr) {
        this.cntr = cntr;
    }

    public String getDone() {
        return done;
    }

    public void setDone(String done) {
        this.done = done;
    }

    public String getEpscnt() {
        return epscnt;
    }

    public void setEpscnt(String epscnt) {
        this.epscnt = epscnt;
    }

    public String getPlcnt() {
        return plcnt;
    }

    public void setPlcnt(String plcnt) {
        this.plcnt = plcnt;
    }

    public String getPbdt() {
        return pbdt;
    }

    public void setPbdt(String pbdt) {
        this.pbdt = pbdt;
    }

    public String getPlurl() {
        return plurl;
    }

    public void setPlurl(String plurl) {
        this.plurl = plurl;
    }

    public String getPpurl() {
        return ppurl;
    }

    public void setPpurl(String ppurl) {
        this.ppurl = ppurl;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getSsncode() {
        return ssncode;
    }

    public void setSsncode(String ssncode) {
        this.ssncode = ssncode;
    }

    public String getUts() {
        return uts;
    }

    public void setUts(String uts) {
        this.uts = uts;
    }

}
