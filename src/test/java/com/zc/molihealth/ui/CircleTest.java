/*
 * Tests the circle features through CirclePresenter, TaskUploadPresenter and the circle screens
 * against the API server. Presenter callbacks are captured by AppHost.recorder into lists of
 * arrays, with the callback's name at index 0 and its arguments after it. AppHost.last(list, name)
 * returns the latest call of that name. Posts are published as one account, then read, liked,
 * commented on, followed, searched or deleted by another account after signing in again. Feed rows
 * are found by walking the view tree for the text they show.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.StartScreen;
import com.zc.molihealth.ui.bean.CircleCommentBean;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.PersonalInfoBean;
import com.zc.molihealth.ui.circle.adapter.BaseCircleAdapter;
import com.zc.molihealth.ui.fragment.CircleSubIndexFragment;
import com.zc.molihealth.ui.presenter.CirclePresenter;
import com.zc.molihealth.ui.presenter.TaskUploadPresenter;
import com.zc.molihealth.ui.view.TaskCallback;
import com.zc.molihealth.ui.view.TaskStatusCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the helpers and the tests. feed() clears this list, so a test must read what it
     * needs from it before calling feed again.
     */
    private final List<Object[]> calls = new ArrayList<>();

    /** Loads a feed (0 all, 1 followed, 2 the page of owner) through the circle presenter; its page count and posts. */
    private Object[] feed(String owner, int type, int page) throws Exception {
        // Cleared first, so the wait ends on this load's onTaskUpdate and not on one left by an
        // earlier request.
        calls.clear();
        // The first argument to loadCircleList is 0 in every call here; page counts from 1.
        new CirclePresenter(app, AppHost.recorder(TaskCallback.class, calls), owner).loadCircleList(0, page, type);
        AppHost.await(() -> AppHost.last(calls, "onTaskUpdate") != null);
        // In the returned update, index 2 is the page count and index 3 is the list of posts, as
        // the tests read them.
        return AppHost.last(calls, "onTaskUpdate");
    }

    @SuppressWarnings("unchecked")
    private static List<CircleDynamicBean> posts(Object[] update) {
        // Index 3 is onTaskUpdate's list argument. For the own-page feed it holds the posts list
        // and the owner's info instead, so that test reads it directly.
        return (List<CircleDynamicBean>) update[3];
    }

    private void publish(String text) throws Exception {
        // A list of its own keeps calls untouched. The empty file list publishes a text-only post.
        List<Object[]> done = new ArrayList<>();
        new TaskUploadPresenter(app, AppHost.recorder(TaskStatusCallback.class, done), 0)
                .uploadFiles(text, Collections.<File>emptyList(), 0);
        // Returns only after onTaskDone, so posts published in a loop are sent one after another,
        // each after the previous one finished.
        AppHost.await(() -> AppHost.last(done, "onTaskDone") != null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postLikedAndCommentedByAnotherAccountShowsInItsAuthorsMessages() throws Exception {
        AppHost.signIn("13800002001");
        // A real JPEG from picture() is attached, so the post's first picture URL must serve a
        // non-empty body.
        ArrayList<String> pictures = new ArrayList<>(Collections.singletonList(picture("run.jpg").getPath()));
        // enterState 1 together with picpathlists opens the compose screen with these pictures.
        // Waiting for the grid's adapter ensures they are loaded before the post is sent.
        Activity compose = Robolectric.buildActivity(MoliReleaseDynamic.class, new Intent(app, MoliReleaseDynamic.class)
                .putExtra("enterState", 1).putStringArrayListExtra("picpathlists", pictures)).setup().get();
        AppHost.await(() -> ((GridView) compose.findViewById(R.id.gv_image_view)).getAdapter() != null);
        ((EditText) compose.findViewById(R.id.et_content)).setText("晨跑五公里");
        // The title bar's menu text sends the post, and the screen finishing marks it done.
        compose.findViewById(R.id.titlebar_tv_menu).performClick();
        AppHost.await(compose::isFinishing);

        AppHost.signIn("13800002002");
        // A second account now reads the full feed, and the first account's post is expected at
        // its top.
        CircleDynamicBean post = posts(feed(null, 0, 1)).get(0);
        assertEquals("晨跑五公里", post.getContent());
        try (InputStream in = new URL(post.getPic_path().get(0)).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        CirclePresenter circle = new CirclePresenter(app, AppHost.recorder(TaskCallback.class, calls), null);
        circle.likeArticle(0, post.getId());
        circle.addComment(0, post.getId(), "加油！", "0");
        // Like and comment each answer separately, so the wait counts two onTaskResult calls
        // rather than taking the last one.
        AppHost.await(() -> calls.stream().filter(c -> c[0].equals("onTaskResult")).count() == 2);
        calls.clear();
        circle.loadComments(0, 1, post.getId());
        AppHost.await(() -> AppHost.last(calls, "onTaskUpdate") != null);
        assertEquals("加油！", ((List<CircleCommentBean>) AppHost.last(calls, "onTaskUpdate")[3]).get(0).getContent());
        // Deleting as someone other than the author must be refused, with the message read from
        // index 2 of the recorded showErrorInfo call.
        circle.deleteArticle(post.getId(), 0);
        AppHost.await(() -> AppHost.last(calls, "showErrorInfo") != null);
        assertEquals("只能删除自己的动态", AppHost.last(calls, "showErrorInfo")[2]);

        // Back as the author, the messages screen must list both the comment and the like left by
        // the other account.
        AppHost.signIn("13800002001");
        Activity messages = Robolectric.buildActivity(MoliPersonMessage.class).setup().get();
        View list = messages.findViewById(R.id.recyclerView);
        AppHost.await(() -> AppHost.texts(list).contains("评论了你的动态：加油！"));
        assertTrue(AppHost.texts(list).contains("赞了你的动态"));
        calls.clear();
        // The author's own delete succeeds, and after it the full feed is empty.
        new CirclePresenter(app, AppHost.recorder(TaskCallback.class, calls), null).deleteArticle(post.getId(), 0);
        AppHost.await(() -> AppHost.last(calls, "onTaskMessage") != null);
        assertTrue(posts(feed(null, 0, 1)).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedsArePagedAndTheFollowedFeedHoldsFollowedAccountsOnly() throws Exception {
        // The author's id is kept as a string because followUser and the own-page feed take it in
        // that form.
        String author = String.valueOf(AppHost.signIn("13800002003").getUserid());
        // Twelve posts at ten per page make two pages. Page 1 runs from 第12条 down to 第3条, and page
        // 2 holds 第2条 then 第1条, so its entry at index 1 is 第1条.
        for (int i = 1; i <= 12; i++) {
            publish("第" + i + "条");
        }
        AppHost.signIn("13800002004");
        Object[] first = feed(null, 0, 1);
        assertEquals(2, first[2]);
        assertEquals("第12条", posts(first).get(0).getContent());
        assertEquals(10, posts(first).size());
        assertEquals("第1条", posts(feed(null, 0, 2)).get(1).getContent());
        // The followed feed stays empty until the author is followed, and afterwards its first
        // page holds ten of the author's posts.
        assertTrue(posts(feed(null, 1, 1)).isEmpty());

        new CirclePresenter(app, AppHost.recorder(TaskCallback.class, calls), null).followUser(author, 0);
        AppHost.await(() -> AppHost.last(calls, "onTaskResult") != null);
        assertEquals(10, posts(feed(null, 1, 1)).size());
        // The own-page feed answers with two entries: the owner's posts, now marked isfocus 1 for
        // this follower, and the owner's PersonalInfoBean, expected with is_fans 0.
        List<?> page = (List<?>) feed(author, 2, 1)[3];
        assertEquals(1, ((List<CircleDynamicBean>) page.get(0)).get(0).getIsfocus());
        assertEquals(0, ((PersonalInfoBean) page.get(1)).getIs_fans());
    }

    /**
     * Scrolling to row 9 of the first ten loads page two, which makes 12 rows. The connectivity
     * broadcast must then reload page one, leaving 10 rows that start with the newest post.
     */
    @Test
    public void networkChangeAfterTheSecondPageReloadsTheFeedFromItsFirstPage() throws Exception {
        AppHost.signIn("13800002011");
        for (int i = 1; i <= 12; i++) {
            publish("第" + i + "条");
        }
        AppHost.signIn("13800002012");
        FragmentActivity main = (FragmentActivity) AppHost.openMain();
        main.findViewById(R.id.bottombar_content3).performClick();
        AppHost.await(() -> AppHost.texts(main.getWindow().getDecorView()).contains("第12条"));
        Fragment feed = null;
        // The feed is a child fragment of the fragment in main_content; the loop keeps the last
        // CircleSubIndexFragment among those children.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.main_content)
                .getChildFragmentManager().getFragments()) {
            feed = f instanceof CircleSubIndexFragment ? f : feed;
        }
        RecyclerView list = ((SuperRecyclerView) feed.getView().findViewById(R.id.recyclerView)).getRecyclerView();
        BaseCircleAdapter posts = (BaseCircleAdapter) list.getAdapter();
        list.scrollToPosition(9);
        // Two seconds of looper time let the scroll's page-two load be posted and run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.await(() -> posts.getData().size() == 12);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waiting for the size to leave 12 before asserting 10 makes the check run on the reloaded
        // list and not on the old one.
        AppHost.await(() -> posts.getData().size() != 12);
        assertEquals(10, posts.getData().size());
        assertEquals("第12条", ((CircleDynamicBean) posts.getData().get(0)).getContent());
    }

    @Test
    public void searchFindsPostsOrAccountsAndItsKeysBecomeHotWords() throws Exception {
        AppHost.signIn("13800002005");
        publish("周末去爬山");
        publish("今天吃了早餐");
        AppHost.signIn("13800002006");
        CirclePresenter circle = new CirclePresenter(app, AppHost.recorder(TaskCallback.class, calls), null);
        // A last argument of 0 searches posts by word, and 1 searches accounts. 爬山 matches only
        // one of the two posts published.
        circle.searchArticles(1, 1, "爬山", 0);
        AppHost.await(() -> AppHost.last(calls, "onTaskUpdate") != null);
        assertEquals("周末去爬山", posts(AppHost.last(calls, "onTaskUpdate")).get(0).getContent());
        assertEquals(1, posts(AppHost.last(calls, "onTaskUpdate")).size());

        calls.clear();
        // An account search by the tail of the number returns an entry of type_data 6, whose name
        // is the number with its middle four digits masked.
        circle.searchArticles(1, 1, "2005", 1);
        AppHost.await(() -> AppHost.last(calls, "onTaskUpdate") != null);
        CircleDynamicBean account = posts(AppHost.last(calls, "onTaskUpdate")).get(0);
        assertEquals(6, account.getType_data());
        assertEquals("138****2005", account.getMem_name());

        calls.clear();
        // The key list starts with the word just searched and also contains 跑步, which this test
        // never searched.
        circle.loadSearchKeys();
        AppHost.await(() -> AppHost.last(calls, "onTaskUpdate") != null);
        List<?> words = (List<?>) AppHost.last(calls, "onTaskUpdate")[3];
        assertEquals("爬山", words.get(0));
        assertTrue(words.contains("跑步"));
    }

    @Test
    public void postShowsInTheCircleFeedAndItsDetails() throws Exception {
        AppHost.signIn("13800002007");
        publish("傍晚散步");
        // Tapping the row's comment area starts the details screen, which is built from that
        // intent and must show the post's text.
        feedRow("傍晚散步").findViewById(R.id.ll_comment).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(MoliCircleDetails.class, details).setup().get();
        AppHost.await(() -> AppHost.texts(page.getWindow().getDecorView()).contains("傍晚散步"));
    }

    /** A picture as a camera or the album leaves it: a JPEG. */
    private File picture(String name) throws Exception {
        // Written to the app's cache directory as a 320 by 240 bitmap compressed to JPEG at
        // quality 90.
        File picture = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    @Test
    public void albumGridListsOnlyThePicturesOfTheFolderItOpensOn() throws Exception {
        AppHost.signIn("13800002012");
        Intent open = new Intent(app, MultiplePhoto.class)
                .putExtra("picnum", 6).putStringArrayListExtra("selectpic", new ArrayList<String>());
        // The album is first opened with storage removed, and its bottom bar tapped. Storage is
        // then mounted, and three pictures, one with an upper-case name, are copied into
        // DCIM/Camera next to a thumbs folder. A second album opened afterwards must list exactly
        // those three.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(MultiplePhoto.class, open).setup().get().findViewById(R.id.id_bottom_ly).performClick();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(new File(camera, "thumbs").mkdirs());
        for (String name : new String[] {"a.jpg", "b.jpg", "C.JPG"}) {
            Files.copy(picture(name).toPath(), new File(camera, name).toPath());
        }
        // StartScreen.Pictures is registered under the MediaStore authority, so the album's
        // picture query reaches it.
        Robolectric.setupContentProvider(StartScreen.Pictures.class, MediaStore.AUTHORITY);
        BitmapFactory.decodeFile(new File(camera, "a.jpg").getPath());
        Activity album = Robolectric.buildActivity(MultiplePhoto.class, open).setup().get();
        GridView grid = album.findViewById(R.id.id_gridView);
        AppHost.await(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void tappedPictureOfAPostOpensThePicturePagerOnIt() throws Exception {
        AppHost.signIn("13800002010");
        List<Object[]> done = new ArrayList<>();
        new TaskUploadPresenter(app, AppHost.recorder(TaskStatusCallback.class, done), 0)
                .uploadFiles("两张照片", Arrays.asList(picture("c.jpg"), picture("d.jpg")), 0);
        AppHost.await(() -> AppHost.last(done, "onTaskDone") != null);
        // The tapped view is the second child of the image group's first child, so the pager must
        // open on item 1 with its second guide dot selected.
        View row = feedRow("两张照片");
        ((ViewGroup) ((ViewGroup) row.findViewById(R.id.multiImagView)).getChildAt(0)).getChildAt(1).performClick();
        Activity pager = Robolectric.buildActivity(ImagePager.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(((ViewGroup) pager.findViewById(R.id.guideGroup)).getChildAt(1).isSelected());
    }

    @Test
    public void searchScreenOpensOnItsHotWordsShowsNoResultsForAnUnknownWordAndItsCancelCloses() throws Exception {
        AppHost.signIn("13800002008");
        Activity search = Robolectric.buildActivity(MoliCircleSearch.class).setup().get();
        View screen = search.getWindow().getDecorView();
        // The search screen opens on its hot words, without the no-results text.
        AppHost.await(() -> AppHost.texts(screen).contains("跑步"));
        assertFalse(AppHost.texts(screen).contains("搜索无结果"));
        EditText word = search.findViewById(R.id.ed_search);
        word.setText("无此词汇");
        // Passing the field's own IME action to onEditorAction runs the search the way the
        // keyboard's action key would.
        word.onEditorAction(word.getImeOptions());
        AppHost.await(() -> AppHost.texts(screen).contains("搜索无结果"));
        // After a search the button beside the field reads 取消, and tapping it finishes the screen
        // at once.
        assertEquals("取消", ((TextView) search.findViewById(R.id.tv_bt_search)).getText().toString());
        search.findViewById(R.id.tv_bt_search).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void ownPostDeletedOnTheOwnPageIsGoneThereAndFromTheFeed() throws Exception {
        String me = String.valueOf(AppHost.signIn("13800002009").getUserid());
        publish("雨中慢跑");
        Activity page = Robolectric.buildActivity(MoliCirclePersonal.class,
                new Intent(app, MoliCirclePersonal.class).putExtra("userId", me)).setup().get();
        AppHost.await(() -> HealthRecordsTest.shown(page).contains("雨中慢跑"));
        ImageView delete = page.findViewById(R.id.iv_delete);
        // On the author's own page the delete icon must be visible and hold an image. The positive
        // button of the dialog it opens confirms the delete.
        assertTrue(delete.isShown() && delete.getDrawable() != null);
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        AppHost.await(() -> !HealthRecordsTest.shown(page).contains("雨中慢跑"));
        assertTrue(posts(feed(null, 0, 1)).isEmpty());
    }

    @Test
    public void myPostsEntryOfThePersonalTabOpensTheOwnPostsPage() throws Exception {
        AppHost.signIn("13800002011");
        publish("清晨散步");
        Activity main = AppHost.openMain();
        main.findViewById(R.id.bottombar_content4).performClick();
        // Idling the looper lets the tab finish opening. The empty loop then drains every intent
        // started so far, so the next intent read is the one started by tapping the my-posts row.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.rl_my_article).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MoliCirclePersonal.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(MoliCirclePersonal.class, next).setup().get();
        AppHost.await(() -> HealthRecordsTest.shown(page).contains("清晨散步"));
    }

    /** The circle tab's feed row that shows text, once the feed shows it. */
    private View feedRow(String text) throws Exception {
        Activity main = AppHost.openMain();
        main.findViewById(R.id.bottombar_content3).performClick();
        View screen = main.getWindow().getDecorView();
        AppHost.await(() -> AppHost.texts(screen).contains(text));
        View row = shown(screen, text);
        // Climbs from the matching text view to the direct child of the RecyclerView, which is the
        // whole row; the text must lie inside the list for this to stop.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Searches depth first and returns the first visible TextView whose text matches exactly, or
     * null when none does.
     */
    private static View shown(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
