/*
 * Holds one filelist row: an id plus show, season, episode, file name and stored path, all as
 * text. DbCtrl.save_filelist writes lists of these, and get_local_path reads the path of the row
 * matching show, season and episode.
 */
package com.zenlaro.TV_Chaser.db;

public class filelist {

    /**
     * A boxed Long, so an object can exist without an id.
     */
    private Long id;
    private String shw;
    private String ssn;
    private String eps;
    private String filename;
    private String path;

    public filelist() {
    }

    public filelist(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order, id first and path last.
     */
    public filelist(Long id, String shw, String ssn, String eps, String filename, String path) {
        this.id = id;
        this.shw = shw;
        this.ssn = ssn;
        this.eps = eps;
        this.filename = filename;
        this.path = path;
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

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getEps() {
        return eps;
    }

    public void setEps(String eps) {
        this.eps = eps;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
