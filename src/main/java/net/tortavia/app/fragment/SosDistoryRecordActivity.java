/*
 * Shows a user's SOS history as a list with playable voice recordings. onCreateView starts
 * SosLoadTask on a new thread; the loaded JSON comes back through SosHandler to handleSosResponse,
 * which parses the sos array, hides the empty-state text and attaches a SosRecordAdapter. The
 * adapter reports row actions back through onSosItemAction, which plays a record's voice URL with
 * the fragment's AudioPlayer, and a row tap passes the record to the host through DataCallback.
 * The player is released in onDestroyView.
 */
package net.tortavia.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.SosRecordAdapter;
import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.callback.ItemClickListener;
import net.tortavia.app.ui.bean.SosRecord;
import net.tortavia.app.ui.util.AudioPlayer;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SosDistoryRecordActivity extends Fragment implements
        ItemClickListener {
    private View rootView;
    private Activity activity;
    private ListView listView;
    private TextView emptyText;
    private SosRecordAdapter adapter;

    /**
     * Set by handleSosResponse and read by the click handlers by position.
     */
    List<SosRecord> records;
    private AudioPlayer audioPlayer; // 播放器

    private static String voiceTmpDir = "sosVoiceTmp";
    /**
     * Directory under external storage used to build a local file name for a recording.
     */
    private String sosVoicePath = Environment.getExternalStorageDirectory()
            + "/" + voiceTmpDir + "/";

    AppContext appContext;
    String userId;
    DataCallback callback;

    /**
     * Created without a looper argument, so it is bound to the thread that constructs the
     * fragment; results from the loader thread are handled there.
     */
    Handler handler = new SosHandler(this);

    // Entry point for the loader classes to reach the private handler
    static void onSosLoaded(SosDistoryRecordActivity fragment, JSONObject data) {
        fragment.handleSosResponse(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.distoryrecord, null);
        activity = getActivity();
        appContext = (AppContext) activity.getApplication();
        // SosHistoryParams reads this id and appContext, and both are set before loadSosRecords
        // runs.
        userId = activity.getIntent().getStringExtra("key_userid");
        initViews(savedInstanceState);
        return rootView;
    }

    /**
     * 绑定控件，加载数据
     * 
     * @param savedInstanceState
     */
    private void initViews(Bundle savedInstanceState) {
        listView = (ListView) rootView.findViewById(R.id.distory_listview);
        emptyText = (TextView) rootView.findViewById(R.id.nodistorytis);
        initPlayer();
        loadSosRecords();
    }

    /**
     * 初始化媒体播放器
     */
    private void initPlayer() {
        audioPlayer = new AudioPlayer();
    }

    private void loadSosRecords() {
        // Loading runs off the calling thread; SosLoadTask gets this fragment, and
        // SosHistoryParams reaches its fields through loadTask.owner.
        Thread t = new Thread(new SosLoadTask(this));
        t.start();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.location_ib_back:
            activity.finish();
            break;
        default:
            break;
        }
    }

    private void handleSosResponse(JSONObject data) {
        if (data != null) {
            boolean type = data.optBoolean("type", false);
            if (type) {

                JSONArray jsonArray = data.optJSONArray("sos");
                // Only a non-empty sos array with a non-empty parsed list changes the screen;
                // otherwise the empty-state text stays as laid out.
                if (jsonArray != null && jsonArray.length() > 0) {
                    records = new SosRecord().parseList(jsonArray);
                    if (records != null && records.size() > 0) {
                        emptyText.setVisibility(View.GONE);
                        listView.setOnItemClickListener(new SosItemClickListener(this));
                        // Passing this makes the fragment the adapter's ItemClickListener, so row
                        // actions come back to onSosItemAction.
                        adapter = new SosRecordAdapter(
                                activity, records, this);
                        listView.setAdapter(adapter);
                    }
                }
            }
        }
    }

    // 单击录音图片播放录音
    @Override
    public void onSosItemAction(View view, int position, int action) {
        switch (action) {
        case R.id.sos_imgaudio:
            if (records != null) {
                SosRecord record = records.get(position);
                if (record != null) {
                    String sosVoiceUrl = record.getVoiceUrl(); // 获取录音 url
                    // The last path segment names the local file, e.g. ".../voice/a1" gives "a1",
                    // which is appended to sosVoicePath and logged; the player itself is given the
                    // URL.
                    String[] path = sosVoiceUrl.split("/");
                    int len = path.length;
                    String playUrl = path[len - 1];
                    String sosVoicePlayPath = sosVoicePath + playUrl; // 播放文件路径
                    ToastUtils.logDebug("DistoryRecordActivity", "=========> sosVoicePlayPath = "
                                    + sosVoicePlayPath);
                    // 播放录音
                    audioPlayer.setSource(sosVoiceUrl);
                    audioPlayer.play();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initPlayer makes a new player each time the view is built, so the player is released
        // together with the view.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof DataCallback)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        callback = (DataCallback) activity;
    }

    /** SOS 记录到了 (what 1) */
    static class SosHandler extends Handler {
        private final SosDistoryRecordActivity owner;

        SosHandler(SosDistoryRecordActivity owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to JSONObject without checking what, and handed to
            // handleSosResponse.
            onSosLoaded(owner, (JSONObject) msg.obj);
        }
    }

    /** 点一条记录: 交给界面在地图上显示 */
    static class SosItemClickListener implements AdapterView.OnItemClickListener {
        private final SosDistoryRecordActivity owner;

        SosItemClickListener(SosDistoryRecordActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is used as an index into records.
            owner.callback.onDataReceived(owner.records.get(position));
        }
    }
}

