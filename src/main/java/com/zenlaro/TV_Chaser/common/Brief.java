/*
 * A season record in which every field is a string, as Parse_Jason_Brief fills it from JSON. It is
 * Serializable so it can travel in intent extras and in the watch history.
 */
package com.zenlaro.TV_Chaser.common;

import java.io.Serializable;

public class Brief implements Serializable {
	public String id, name, label, done, epscnt, pbdt, play_count, play_url, poster_url, rating, src, ssn,
			country, uts, ssn_code, eps, eps_code, airdt_chn, seed_count, org_url, ssn_id, src_list,
			html_url_qq, html_url_yk, html_url_sh, html_url_iq, html_url_le, video_url, video_url_sd,
			video_url_ed, video_url_720, video_url_1080, local_path, like_count, dislike_count;
}
