/*
 * End-to-end Robolectric tests of the circle screens against the server that the rule starts:
 * joining and leaving circles, posting, liking, commenting, uploading pictures, searching,
 * ranking, inviting and reading messages. Each test signs an account in before opening a screen,
 * because screens and `call` send the signed-in user's ID. It then drives the screen with clicks,
 * dialog confirmations and injected activity results, and waits on the main looper until
 * background requests have delivered. Results are checked both on the screen and by reading the
 * server back through `call`. The static helpers build rows, find lists and click items the way a
 * tap would.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;

import net.velsaro.app.adapter.MessageListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static net.tortavia.app.ui.OldCircleHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldCircleJobsTest {

    /**
     * Being a JUnit rule, this runs its before and after steps around every test method, so each
     * test talks to a server that the rule has set up for it.
     */
    @Rule
    public final ExternalResource server = AppHost.server();

    /** The row of a list at a position (headers counted), as the list shows it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row from its current data. The view
        // is detached from the list, so it only reflects what was loaded at the moment of the
        // call.
        return list.getAdapter().getView(position, null, list);
    }

    /** The list (the pull-to-refresh list's own) inside a fragment's view. */
    static ListView listIn(View root) {
        // Depth-first search in child order: the first ListView found wins, and null comes back
        // when the tree holds none.
        if (root instanceof ListView) {
            return (ListView) root;
        }
        // The instanceof test is re-checked on every pass, so a leaf view that is not a ViewGroup
        // ends the loop at once.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            ListView list = listIn(((android.view.ViewGroup) root).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    static void clickRow(ListView list, int position) {
        // This fires the list's OnItemClickListener with the same position and ID a real tap would
        // pass. The row handed over is freshly built, not one that is on screen.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /**
     * This must come right after the action that shows the dialog, since it presses the positive
     * button of whatever dialog was shown most recently.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The text of a view, "" while it is not there yet (awaited conditions read it before lists fill). */
    static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // findViewById gives null while the row has no such view, and that maps to "" so awaited
        // conditions can poll safely.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void aCircleIsJoinedFromTheSearchAndItsNoteAndLabelsSet() throws Exception {
        // Signing in comes first because the search screen's requests carry the signed-in user's
        // ID.
        signIn("13900002011", "圈主甲");
        SearchCircle search = open(SearchCircle.class, new Intent());
        // Rows are read only after the adapter holds four entries (headers included), so row 1
        // exists.
        await(() -> search.listView.getAdapter().getCount() == 4);
        assertEquals("加入", text(row(search.listView, 1), R.id.item_tv_action));
        clickRow(search.listView, 1);
        confirm();
        // The join request answers in the background, and the settings screen is started only
        // after it does.
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so later `started` calls see
        // only screens started afterwards.
        Intent toSettings = started(search);
        JSONObject ster = new JSONObject(toSettings.getStringExtra("ster"));
        // The settings screen gets the server's circle JSON in the "ster" extra. For the account
        // that just joined, it carries is_guanliyuan 1.
        assertEquals(1, ster.getInt("is_guanliyuan"));

        SterSettings settings = open(SterSettings.class, toSettings);
        settings.findViewById(R.id.setting_ll_note).performClick();
        SterNote note = open(SterNote.class, started(settings));
        ((TextView) note.findViewById(R.id.ster_et_note)).setText("周末一起走");
        note.findViewById(R.id.ster_tv_submit).performClick();
        // The note screen finishes only once its save request has answered, so the result intent
        // can be read after this.
        await(note::isFinishing);
        assertEquals("周末一起走", shadowOf(note).getResultIntent().getStringExtra("note"));

        settings.findViewById(R.id.setting_ll_label).performClick();
        SterLabel label = open(SterLabel.class, started(settings));
        ((TextView) label.findViewById(R.id.ster_et_label)).setText("健身");
        // The label is added to the screen's list first; submit then sends the whole list.
        label.findViewById(R.id.ster_btn_add).performClick();
        label.findViewById(R.id.ster_tv_submit).performClick();
        await(label::isFinishing);

        // Reads the circle back from the server. The new label is checked at index 2, after the
        // entries the circle already had.
        JSONObject saved = call("searchster", "fs_name", "健步走").getJSONArray("list").getJSONObject(0);
        assertEquals("周末一起走", saved.getString("fs_note"));
        assertEquals("健身", saved.getJSONArray("fs_tag").getJSONObject(2).getString("tag_name"));
    }

    @Test
    public void aMemberSeesTheMembersAndLeavesTheCircle() throws Exception {
        signIn("13900002021", "圈主乙");
        // The first account joins first and is shown as owner in row 0. The second account's join
        // response supplies the circle JSON used below.
        int fsId = call("getRecomSter").getJSONArray("list").getJSONObject(0).getInt("fs_id");
        call("joinster", "fs_id", fsId);
        signIn("13900002022", "成员丙");
        JSONObject ster = call("joinster", "fs_id", fsId).getJSONObject("ster");

        SterMember members = open(SterMember.class, new Intent().putExtra("fsID", fsId));
        // The adapter stays null until the member request answers, so both conditions are needed.
        await(() -> members.listView.getAdapter() != null && members.listView.getAdapter().getCount() == 2);
        assertEquals("圈主", text(row(members.listView, 0), R.id.item_tv_action));
        assertEquals("成员丙", text(row(members.listView, 1), R.id.item_tv_title));

        SterSettings settings = open(SterSettings.class, new Intent().putExtra("ster", ster.toString()));
        settings.findViewById(R.id.setting_btn_exit).performClick();
        confirm();
        awaitToast("已退出圈子");
        assertTrue(settings.isFinishing());
        // After leaving, the recommended list marks the circle for this account with -1.
        assertEquals(-1, call("getRecomSter").getJSONArray("list").getJSONObject(0).getInt("is_guanliyuan"));
    }

    /** Two accounts in the first circle; the first signed in last. Gives the circle's id. */
    static int twoMembers(String author, String reader) throws Exception {
        // The reader is signed in first and the author last, so calls and screens after this act
        // as the author. Tests later sign the reader back in with the same phone.
        signIn("13900003002", reader);
        int fsId = call("getRecomSter").getJSONArray("list").getJSONObject(0).getInt("fs_id");
        call("joinster", "fs_id", fsId);
        signIn("13900003001", author);
        call("joinster", "fs_id", fsId);
        return fsId;
    }

    /** Runs the service that a screen started (as Android would). */
    static void runService(Activity from) {
        // The intent is popped from the queue of started services. Robolectric never runs services
        // on its own, so this builds the service and calls onStartCommand directly.
        Intent intent = shadowOf(from).getNextStartedService();
        Robolectric.buildService(net.tortavia.app.AppService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aPostShowsInAnotherFeedIsLikedAndCommentedAndTheCommentReachesTheAuthor() throws Exception {
        twoMembers("作者丁", "读者戊");
        PostMoment post = open(PostMoment.class, new Intent());
        // The share target text fills only when the screen's circle request answers. Posting
        // before that would have no circle to send to.
        await(() -> post.shareTargetText.getText().length() > 0);
        assertEquals("健步走", post.shareTargetText.getText().toString());
        ((TextView) post.findViewById(R.id.post_edit_content)).setText("今天走了一万步");
        post.findViewById(R.id.miao_post).performClick();
        // Posting hands the work to a service, so the success toast only appears after the service
        // runs.
        runService(post);
        awaitToast("发布成功");

        signIn("13900003002", "读者戊");
        IndexActivity feed = open(IndexActivity.class, new Intent());
        await(() -> feed.articleList != null && feed.articleList.size() == 1);
        // The first article row is read at position 1, after the list's header.
        View item = row(feed.refreshListView.getRefreshableView(), 1);
        assertEquals("今天走了一万步", text(item, R.id.tv_family_content));
        assertEquals("作者丁", text(item, R.id.tv_name));
        item.findViewById(R.id.iv_hint_more).performClick();
        feed.commentInput.setText("加油");
        // sendComment is called as a click handler with no view, posting the text typed into
        // commentInput.
        feed.sendComment(null);
        await(() -> ((java.util.List<?>) feed.articleList.get(0).get("key_comment")).size() == 1);

        TweetDetailsNew detail = open(TweetDetailsNew.class,
                new Intent().putExtra("tweet", "{\"art_id\":" + feed.articleList.get(0).get("key_fs_art_id") + "}"));
        await(() -> text(detail.findViewById(R.id.tweet_details_comment_container), R.id.comment_list_txt_content)
                .equals("加油"));
        detail.findViewById(R.id.tweet_details_item_love).performClick();
        awaitToast("点赞成功");
        await(() -> "1".equals(text(detail.getWindow().getDecorView(), R.id.tweet_details_item_txt_love)));

        signIn("13900003001", "作者丁");
        SystemMessage messages = open(SystemMessage.class, new Intent());
        // Three messages reach the author. The like, sent last, is listed before the comment.
        await(() -> messages.messages.size() == 3);
        assertEquals("您发表的帖子被点赞", messages.messages.get(0).getTitle());
        assertEquals("您发表的帖子被评论了", messages.messages.get(1).getTitle());
        assertEquals("读者戊：加油", messages.messages.get(1).getBody());
    }

    @Test
    public void aTopicWithAPictureIsUploadedAndShownInTheFeed() throws Exception {
        signIn("13900004001", "早餐己");
        AddTopicActivity topic = open(AddTopicActivity.class, new Intent());
        // addImg opens a choice dialog: item 1 takes the camera path used here, and item 0 takes
        // the album.
        topic.addImg(topic.findViewById(R.id.ib_img1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = started(topic);
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        // The file is written where the screen told the camera to save, as a camera app would.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(topic.cameraUri.getPath())) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera result carries no data intent, so the screen has to read the picture from
        // cameraUri.
        shadowOf(topic).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, topic.selectedFiles.size());
        ((TextView) topic.findViewById(R.id.et_content)).setText("晒晒早餐");
        topic.publish(null);
        awaitToast("发布成功");

        IndexActivity feed = open(IndexActivity.class, new Intent());
        await(() -> feed.articleList != null && feed.articleList.size() == 1);
        View item = row(feed.refreshListView.getRefreshableView(), 1);
        assertEquals(View.VISIBLE, item.findViewById(R.id.gv_family_photo).getVisibility());
        String url = ((java.util.List<java.util.HashMap<String, String>>) feed.articleList.get(0).get("key_picArr"))
                .get(0).get("key_bigpic");
        // NO_PROXY keeps the download off any system proxy and pointed straight at the test
        // server's address.
        java.net.HttpURLConnection picture = (java.net.HttpURLConnection) new java.net.URL(url).openConnection(java.net.Proxy.NO_PROXY);
        assertEquals(200, picture.getResponseCode());
        // The bytes the server serves must match the selected file's length, so the upload arrived
        // whole.
        assertEquals(topic.selectedFiles.get(0).length(), picture.getInputStream().readAllBytes().length);
    }

    @Test
    public void aPictureFromTheAlbumIsLeftAsItWas() throws Exception {
        signIn("13900004002", "相册庚");
        AddTopicActivity topic = open(AddTopicActivity.class, new Intent());
        topic.addImg(topic.findViewById(R.id.ib_img1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent album = started(topic);
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "album.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The album file is snapshotted before selection, so any rewrite in place shows up as a
        // byte difference.
        byte[] before = java.nio.file.Files.readAllBytes(photo.toPath());
        shadowOf(topic).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        assertEquals(1, topic.selectedFiles.size());
        assertTrue(java.util.Arrays.equals(before, java.nio.file.Files.readAllBytes(photo.toPath())));
    }

    @Test
    public void aPictureRemovedFromATopicIsNotSentWithIt() throws Exception {
        signIn("13900004003", "删图辛");
        AddTopicActivity topic = open(AddTopicActivity.class, new Intent());
        topic.addImg(topic.findViewById(R.id.ib_img1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = started(topic);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(topic.cameraUri.getPath())) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(topic).receiveResult(camera, Activity.RESULT_OK, null);
        // A long click offers removal; confirming it and idling the looper lets posted work finish
        // before the count is checked.
        topic.findViewById(R.id.ib_img1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0, topic.selectedFiles.size());

        twoMembers("作者壬", "读者癸");
        // External storage is marked mounted before the post screen opens and the album picture is
        // written to it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PostMoment post = open(PostMoment.class, new Intent());
        await(() -> post.shareTargetText.getText().length() > 0);
        post.findViewById(R.id.post_item_image_one).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "moment.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(post).receiveResult(started(post), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        assertEquals(1, post.tweet.getFiles().size());
        // Choosing item 0 again on a slot that already holds a picture removes it from the tweet's
        // files.
        post.findViewById(R.id.post_item_image_one).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, post.tweet.getFiles().size());
    }

    @Test
    public void postsCirclesAndPeopleAreFoundAndAPersonsHomepageOpens() throws Exception {
        twoMembers("搜索庚", "旁观辛");
        // The author posts into the first circle of their own list, so the label search below has
        // an article to find.
        call("addarticle", "fs_id", call("getmysterlist").getJSONArray("list").getJSONObject(0).getInt("fs_id"),
                "content", "午后快走五公里");
        SearchArticle articles = open(SearchArticle.class, new Intent().putExtra("label", "快走"));
        await(() -> articles.articleAdapter != null);
        assertEquals("午后快走五公里", text(row(articles.refreshListView.getRefreshableView(), 0), R.id.item_tv_info));

        SearchCircle circles = open(SearchCircle.class, new Intent());
        // Both loading and the later search fill the same adapter.
        await(() -> circles.listView.getAdapter().getCount() == 4); // the recommended circles first, so they can't answer last
        ((TextView) circles.findViewById(R.id.search_edt)).setText("控糖");
        circles.findViewById(R.id.search_btn_search).performClick();
        // searchType must hold this value and the count must match, so results from the
        // recommended-circle request are not taken as search results.
        await(() -> circles.searchType == 131100 && circles.listView.getAdapter().getCount() == 2);
        assertEquals("控糖之家", text(row(circles.listView, 1), R.id.item_tv_title));

        signIn("13900003002", "旁观辛");
        SearchUser users = open(SearchUser.class, new Intent());
        ((TextView) users.findViewById(R.id.search_edt)).setText("搜索");
        users.findViewById(R.id.search_btn_search).performClick();
        // result is set when the user search answers; only then is the adapter count read.
        await(() -> users.result != null);
        assertEquals(2, users.listView.getAdapter().getCount());
        clickRow(users.listView, 1);
        PersonalHomepage home = open(PersonalHomepage.class, started(users));
        await(() -> home.userInfo != null);
        assertEquals("搜索庚", text(home.getWindow().getDecorView(), R.id.personal_tv_nick));
        assertEquals("他的话题（1）", text(home.getWindow().getDecorView(), R.id.personal_tv_topic));
    }

    @Test
    public void anEmptyPostOrSearchIsRefusedByTheScreen() throws Exception {
        signIn("13900005001", "空白壬");
        PostMoment post = open(PostMoment.class, new Intent());
        // The empty post is refused on the main thread, so the toast is already there and no
        // service was started.
        post.findViewById(R.id.miao_post).performClick();
        assertEquals("写点什么吧...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(post).getNextStartedService());
        AddTopicActivity topic = open(AddTopicActivity.class, new Intent());
        topic.publish(null);
        assertEquals("请输入内容或添加图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        SearchCircle circles = open(SearchCircle.class, new Intent());
        circles.findViewById(R.id.search_btn_search).performClick();
        // An empty search leaves searchType unchanged and the progress bar hidden, showing no
        // request was sent.
        assertEquals(131099, circles.searchType);
        assertEquals(View.GONE, circles.progressBar.getVisibility());
    }

    @Test
    public void theCelebrityAndRankListsOrderPeopleByTheirLikes() throws Exception {
        int fsId = twoMembers("名人癸", "粉丝子");
        // The author posts, and the reader then likes the post, giving the author one like to rank
        // by.
        int artId = call("addarticle", "fs_id", fsId, "content", "分享一个食谱").getInt("art_id");
        signIn("13900003002", "粉丝子");
        call("addarticleclove", "fs_art_id", artId);
        CelebrityList famous = open(CelebrityList.class, new Intent().putExtra("fsID", fsId));
        await(() -> famous.adapter != null);
        ListView list = famous.refreshView.getRefreshableView();
        assertEquals("名人癸", text(row(list, 0), R.id.item_tv_title));
        assertEquals("第1名", text(row(list, 0), R.id.item_tv_action));

        // Rank_Fragment needs a FragmentActivity host. commitNow attaches it at once, so its
        // loading starts before the wait.
        android.support.v4.app.FragmentActivity host = Robolectric.setupActivity(android.support.v4.app.FragmentActivity.class);
        Rank_Fragment rank = new Rank_Fragment(1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rank).commitNow();
        // docs fill from the server's answer. score arrives as a string, so "1" is compared as
        // text.
        await(() -> rank.docs.size() == 2);
        assertEquals("名人癸", rank.docs.get(0).get("mem_name"));
        assertEquals("1", rank.docs.get(0).get("score"));
    }

    @Test
    public void aFriendIsInvitedAndTheInvitationReachesTheirMessages() throws Exception {
        // The friend is registered first so the invite search can find them; the inviter is signed
        // in last and acts from here.
        signIn("13900006002", "好友丑");
        signIn("13900006001", "邀请寅");
        int fsId = call("getRecomSter").getJSONArray("list").getJSONObject(0).getInt("fs_id");
        call("joinster", "fs_id", fsId);
        InviteFriend invite = open(InviteFriend.class, new Intent().putExtra("friendsterId", fsId));
        invite.searchInput.setText("好友");
        invite.searchButton.performClick();
        await(() -> invite.result != null);
        clickRow(invite.listView.getRefreshableView(), 1);
        awaitToast("邀请已发送");

        signIn("13900006002", "好友丑");
        SystemMessage2 messages = open(SystemMessage2.class, new Intent());
        net.tortavia.quanzi.fragment.MessageOfMy mine = null;
        // The loop keeps the last MessageOfMy among the tab host's fragments.
        for (android.support.v4.app.Fragment f : messages.getSupportFragmentManager().getFragments()) {
            mine = f instanceof net.tortavia.quanzi.fragment.MessageOfMy ? (net.tortavia.quanzi.fragment.MessageOfMy) f : mine;
        }
        // The fragment's view wraps its list, so listIn digs it out to reach the adapter.
        MessageListAdapter page = (MessageListAdapter) (listIn(mine.getView())).getAdapter();
        await(() -> page.getCount() == 1);
        assertEquals("邀请您加入圈子", page.getMessage(0).getTitle());
        assertEquals("邀请寅 邀请您加入圈子「健步走」", page.getMessage(0).getBody());
    }

    @Test
    public void messagesAreMarkedReadAndOpened() throws Exception {
        signIn("13900007001", "读信卯");
        // The second recommended circle is joined, which produces one system message for this
        // account.
        int fsId = call("getRecomSter").getJSONArray("list").getJSONObject(1).getInt("fs_id");
        call("joinster", "fs_id", fsId);
        SystemMessage messages = open(SystemMessage.class, new Intent());
        await(() -> messages.messages.size() == 1);
        assertEquals("加入圈子", messages.messages.get(0).getTitle());
        // Opening a message through onItemClick does not mark it read; getRead stays 0.
        messages.onItemClick(null, 0, messages.messages.get(0).getId());
        assertEquals(0, messages.messages.get(0).getRead());

        SystemMessage2 tabs = open(SystemMessage2.class, new Intent());
        net.tortavia.quanzi.fragment.MessageOfSystem notices = null;
        for (android.support.v4.app.Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            notices = f instanceof net.tortavia.quanzi.fragment.MessageOfSystem ? (net.tortavia.quanzi.fragment.MessageOfSystem) f : notices;
        }
        ListView list = listIn(notices.getView());
        MessageListAdapter page = (MessageListAdapter) list.getAdapter();
        await(() -> page.getCount() == 1);
        // The row's action button sends the read mark. The adapter's copy turns to 1 once the
        // request answers.
        page.getView(0, null, list).findViewById(R.id.item_tv_action).performClick();
        await(() -> page.getMessage(0).getRead() == 1);
        // The server's own notice list is checked too, so the mark is stored and not only shown.
        assertEquals(1, net.velsaro.app.api.ApiClient.getNoticeList(app(), app().getUserId()).get(0).getRead());
        // A null view is enough here; the handler opens the detail screen for position 0.
        list.performItemClick(null, 0, 0);
        await(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        SysmsgDetailsActivity detail = open(SysmsgDetailsActivity.class, started(tabs));
        assertEquals("你已加入圈子「控糖之家」", ((TextView) detail.findViewById(R.id.editshowdetail)).getText().toString());

        // confirmRead, called with no view, clears the list once the server has answered.
        messages.confirmRead(null);
        await(messages.messages::isEmpty);
    }
}
