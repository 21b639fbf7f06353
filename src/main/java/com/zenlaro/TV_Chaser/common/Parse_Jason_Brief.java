/*
 * Turns a JSON reply into Brief objects. parse reads the whole stream into one string, takes the
 * result array and fills one Brief per element through parse_brief, which copies each short key
 * into its named field.
 */
package com.zenlaro.TV_Chaser.common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class Parse_Jason_Brief {
	// reads {"result":[{...},...]} and appends one Brief per element
	public void parse(InputStream is, ArrayList<Object> list) throws Exception {
		// The \\A delimiter matches only the start of input, so next returns the whole stream as
		// one token.
		String s = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
		JSONArray a = new JSONObject(s).getJSONArray("result");
		for (int i = 0; i < a.length(); i++) {
			Brief b = new Brief();
			parse_brief(a.getJSONObject(i), b);
			// Entries are appended, so any earlier contents of list stay in front.
			list.add(b);
		}
	}

	public void parse_brief(JSONObject o, Brief b) {
		// A key that is absent or JSON null leaves its field null, through CF.get_string.
		b.id = CF.get_string(o, "id");
		b.name = CF.get_string(o, "shw");
		b.label = CF.get_string(o, "labels");
		b.done = CF.get_string(o, "done");
		b.epscnt = CF.get_string(o, "epscnt");
		b.pbdt = CF.get_string(o, "pbdt");
		b.play_count = CF.get_string(o, "plcnt");
		b.play_url = CF.get_string(o, "plurl");
		b.poster_url = CF.get_string(o, "ppurl");
		b.rating = CF.get_string(o, "rating");
		b.src = CF.get_string(o, "src");
		b.ssn = CF.get_string(o, "ssn");
		b.country = CF.get_string(o, "cntr");
		b.uts = CF.get_string(o, "uts");
		b.ssn_code = CF.get_string(o, "ssncode");
		b.eps = CF.get_string(o, "eps");
		b.eps_code = CF.get_string(o, "epscode");
		b.airdt_chn = CF.get_string(o, "airdt_chn");
		b.seed_count = CF.get_string(o, "seedcnt");
		b.org_url = CF.get_string(o, "oplurl");
		b.ssn_id = CF.get_string(o, "ssnid");
		b.src_list = CF.get_string(o, "srclst");
		b.like_count = CF.get_string(o, "gpnt");
		b.dislike_count = CF.get_string(o, "bpnt");
	}
}
