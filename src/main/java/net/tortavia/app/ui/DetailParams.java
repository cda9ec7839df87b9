/*
 * Builds the request parameters for the article-detail action from the loader's user id and
 * article id, with pic set to "all".
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class DetailParams extends HashMap<String, Object> {
    final DetailLoader loader;

    DetailParams(DetailLoader loader1) {
        super();
        loader = loader1;
        put("action", "getartdetail");
        put("userid", loader.activity.appContext.getUserId());
        put("fs_art_id", loader.artId);
        put("pic", "all");
    }
}
