/*
 * Lists ECG records for the user id in the host activity's intent as a grid, and holds a playback
 * pipeline for a record file. A worker thread fetches the list and posts message 0, so the grid is
 * rebuilt on the handler's thread. For playback, processFile reads the file in 250-sample steps
 * and feeds the samples to the native ECG algorithm. Each 500-sample result goes into a
 * 90,000-sample ring. shiftWindow scrolls a 3000-sample window over that ring, and refreshDisplay
 * maps the window to chart points and classifies the last heart rate. resetPlayback must run
 * before a file is processed.
 */
package net.tortavia.app.ui;

import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bltech.mobile.utils.EcgNative;
import com.zc.molihealth.R;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.CadioEcgGraphicView;
import net.tortavia.app.adapter.HeartRateAdapter;
import net.tortavia.app.listener.RecordItemListener;
import net.tortavia.app.ui.bean.EcgRecord;

public class CardioDistory extends Fragment implements RecordItemListener {

	/**
	 * Samples shown on the chart at once; the ring holds 30 windows, 90,000 samples.
	 */
	final int windowSize = 3000;
	/**
	 * Samples read per processFile call and scrolled in per shiftWindow call.
	 */
	private final int stepSize = 250;
	private final int pageSize = 10;
	Activity activity;
	View rootView;
	GridView gridView;
	AppContext appContext;
	/**
	 * Heart rate from the last algorithm result; refreshDisplay treats 255 as no new rate and
	 * keeps the previous heartRate.
	 */
	private int lastResult = 0;
	PlaybackState playbackState;
	/**
	 * Ring index where processFile writes next; shiftWindow reads from readPosition, and both wrap
	 * at bufferSize.
	 */
	private int writePosition = 0;
	final int bufferSize = windowSize * 30;

	private final float scale = 1024;
	short ecgBuffer[] = null;

	short windowBuffer[] = null;
	int readPosition = 0;
	int fileLength = 0;
	/**
	 * Selects 1 byte per sample instead of 2 bytes, high byte first.
	 */
	boolean isEightBit = false;
	boolean isFinished = false;
	public String statusText = "";

	CadioEcgGraphicView ecgGraphView;
	/**
	 * Replaced as a whole by loadRecords on the worker thread, and read by refreshGrid after
	 * message 0.
	 */
	ArrayList<EcgRecord> records = new ArrayList<EcgRecord>();
	ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	EcgRecord currentRecord;

	/**
	 * Output samples the algorithm hands back with each result.
	 */
	private final int resultSize = 500;
	int heartRate;

	boolean isPlaying = false;


	/**
	 * Reset to 1 inside copyWindowToChart before each point is computed.
	 */
	public static float amplitudeScale = 1.f;
	public static float timeScale = 1.f;
	TextView statusView;
	TextView rateLevelView;
	TextView heartRateView;

	
	int displayCount;

	private String fastRateText = "平均心率过快";
	private String highRateText = "平均心率偏快";
	private String slightlySlowText = "平均心率偏慢";
	private String normalRateText = "平均心率正常";
	private String slowRateText = "平均心率过慢";
	private String arrhythmiaText = "节率异常";
	private String regularRhythmText = "节率正常";

	Button playButton;


	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cardiodistory, null);

		activity = getActivity();
		appContext = (AppContext) activity.getApplication();
		// The fetch starts before initViews, but refreshGrid only runs from message 0 on
		// uiHandler. When that handler belongs to this thread, the message cannot be handled until
		// this method has returned and gridView is set.
		startWorker(true);

		initViews();

		return rootView;
	}

	public void refreshGrid() {
		// A new adapter is built on every refresh from the current records, with this fragment as
		// the item listener.
		HeartRateAdapter adapter = new HeartRateAdapter(records, activity, this);
		gridView.setAdapter(adapter);
	}

	private void initViews() {
		gridView = (GridView) rootView.findViewById(R.id.cardiodistory_listview);
		playbackState = new PlaybackState();
		windowBuffer = new short[windowSize];
		ecgBuffer = new short[bufferSize];
	}

	private void startWorker(final boolean forceUpdate) {
		// Fetches the records on the thread, then posts message 0 so the grid is only touched from
		// the handler.
		new Thread(new Runnable() {
			public void run() {
				loadRecords();
				sendMessageWhat(0);
			}
		}).start();
	}

	public void resetPlayback() {
		readPosition = 0;
		writePosition = 0;
		playbackState.finished = false;
		playbackState.position = 0;
		// Fresh arrays drop whatever an earlier file left in the ring and the window.
		ecgBuffer = new short[bufferSize];
		windowBuffer = new short[windowSize];
		Arrays.fill(windowBuffer, (short) 0);
		// Re-initialises the native algorithm's state before processFile feeds it samples.
		EcgNative.EcgIni(50);
	}

	/**
	 * Reschedules itself every 1000 ms while isPlaying is true. Once isPlaying is false, the next
	 * run neither shifts nor reposts, so the loop stops.
	 */
	Runnable refreshTask = new Runnable() {
		public void run() {
			if (isPlaying) {
				shiftWindow();
				sendMessageWhat(1);
				uiHandler.postDelayed(this, 1000);
			}
		}
	};


	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Message 0 rebuilds the grid after a fetch; message 1 redraws the chart and rate
			// labels after a window shift.
			switch (message.what) {
			case 0:
				refreshGrid();
				break;
			case 1:
				refreshDisplay();
				break;
			}
		}
	};

	private void sendMessageWhat(int what) {
		Message msg = new Message();
		msg.what = what;
		uiHandler.sendMessage(msg);
	}

	/**
	 * position counts samples, not bytes; finished is set once position is at or past the end of
	 * the file.
	 */
	class PlaybackState {
		public int position;
		public boolean finished = false;
	}

	// Feeds the next block of samples from the file to the ECG algorithm.
	public boolean processFile(String path) {
		// Each call opens the file, resumes at playbackState.position and closes the file again.
		// It reads at most stepSize samples but stops at the first algorithm result, so position
		// moves only past the samples consumed. In 16-bit mode, a result on the 3rd sample leaves
		// i = 6 and moves position ahead by 3. Returns true only when a result was stored.
		boolean processed = false;
		int position = playbackState.position;
		int currentLength = 0;
		int bit = (isEightBit ? 1 : 2);
		try {
			RandomAccessFile raf = new RandomAccessFile(path, "r");
			// Length in samples: a 1000-byte file in 16-bit mode has 500.
			fileLength = (int) ((raf.length()) / bit);
			if (position < fileLength) {
				short ECGArr[] = new short[2];
				short ECGData[] = new short[resultSize];
				byte[] m_ECGDataByte = new byte[bit * stepSize];
				int leng;
				// Trims the last read: at position 400 of 500 samples it reads (500 − 400) × 2 =
				// 200 bytes, not 500.
				if ((position + stepSize) > fileLength) {
					leng = (fileLength - position) * bit;
				} else {
					leng = bit * stepSize;
				}
				raf.seek(position * bit);
				raf.read(m_ECGDataByte, 0, leng);
				int m_ECGDataLen = 0;
				int i = 0;
				while (i < leng) {
					// 16-bit samples are stored high byte first
					short MyShort = 0;
					if (!isEightBit) {
						MyShort = (short) ((short) m_ECGDataByte[i++] & 0x00FF);
					}
					// Low byte plus high byte × 256, cast to short. Bytes 0x01,0x2C give 300;
					// bytes 0xFF,0x38 give 65336, which wraps to −200. In 8-bit mode the high part
					// stays 0, giving 0–255.
					EcgNative.EcgInserData((short) ((short) (m_ECGDataByte[i++] & 0x00FF) + MyShort * 256));
					m_ECGDataLen = EcgNative.EcgProcessData(ECGData, ECGArr);
					// Any return other than 1 means no result yet, so the next sample is fed.
					if (m_ECGDataLen != 1) {
						continue;
					}
					for (int j = 0; j < resultSize; j++) {
						// Output is divided by 6, then written round the ring, overwriting the
						// oldest samples once the ring has wrapped.
						ecgBuffer[writePosition++] = (short) (ECGData[j] / 6);
						if (writePosition >= bufferSize) {
							writePosition = 0;
						}
					}
					processed = true;
					lastResult = ECGArr[0];
					processed = true;
					break;
				}
				raf.close();
				// i counts bytes, so dividing by bit gives the samples consumed.
				currentLength = position + i / bit;
				playbackState.position = currentLength;
				return processed;
			}
			raf.close();
			// Reached only when position is already at or past the end.
			playbackState.finished = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an I/O error, position is not advanced and false is returned.
		return processed;
	}

	public void refreshDisplay() {
		copyWindowToChart();

		// A value of 255 is skipped, so heartRate keeps its last valid value, which is 0 before
		// any result.
		if(lastResult!=255){
			heartRateView.setText(Integer.toString(lastResult));
			heartRate = Integer.valueOf(lastResult);
		}
		
		// Bands: 60–99 normal, above 120 fast, 50–59 slightly slow, below 50 slow. The gap 100–120
		// falls to the last branch as high; 110, for example, shows the high text. Every band
		// except the first shows the arrhythmia rhythm text.
		if ((heartRate >= 60) && (heartRate < 100)) {
			heartRateView.setText(Integer.toString(heartRate));
			statusView.setText(regularRhythmText);
			rateLevelView.setText(normalRateText);
		} else if (heartRate > 120) {
			heartRateView.setText(Integer.toString(heartRate));
			statusView.setText(arrhythmiaText);
			rateLevelView.setText(fastRateText);
		} else if ((heartRate >= 50) && (heartRate <= 59)) {
			heartRateView.setText(Integer.toString(heartRate));
			statusView.setText(arrhythmiaText);
			rateLevelView.setText(slightlySlowText);
		} else if (heartRate < 50) {
			heartRateView.setText(Integer.toString(heartRate));
			statusView.setText(arrhythmiaText);
			rateLevelView.setText(slowRateText);
		} else {
			heartRateView.setText(Integer.toString(heartRate));
			statusView.setText(arrhythmiaText);
			rateLevelView.setText(highRateText);
		}
		// postInvalidate requests a redraw without needing to be on the UI thread.
		ecgGraphView.postInvalidate();
	}

	// Maps the sample window to chart coordinates.
	private void copyWindowToChart() {
		for (int i = 0; i < windowSize; i++) {
			float tmpYvalue = (float) windowBuffer[i];
			amplitudeScale = 1;
			timeScale = 1;
			// y = 192 − v × 1920/8192: a sample of 0 maps to 192 and a sample of 1024 to −48.
			this.ecgGraphView.yValues[i] = 192.0f - tmpYvalue * 1920.0f * amplitudeScale / (float) 0x2000;
			// x grows by 160/250 = 0.64 per sample, so 3000 points span 0 to about 1919.4.
			this.ecgGraphView.xValues[i] = (i * 32 * 5) * timeScale / 250;
		}
	}

	// Scrolls the window left by one step and appends the next samples.
	public boolean shiftWindow() {
		int i;
		// Drops the oldest 250 samples by moving entries 250–2999 down to 0–2749.
		for (i = stepSize; i < windowSize; ++i) {
			windowBuffer[i - stepSize] = windowBuffer[i];
		}
		// Fills the last 250 slots from the ring, wrapping readPosition at 90,000.
		for (i = windowSize - stepSize; i < windowSize; i++) {
			windowBuffer[i] = ecgBuffer[readPosition++];
			if (readPosition >= bufferSize) {
				readPosition = 0;
			}
		}
		return true;
	}


	/** 载入 (正在查看的家庭成员的) 全部心电记录 */
	final void loadRecords() {
		// Runs on the worker thread. Any failure, including a null reply, is logged and leaves
		// records as they were, so the grid shows the previous list.
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getecglist");
			params.put("userid", "" + appContext.getUserId());
			params.put("foruserid", activity.getIntent().getStringExtra("key_userid"));
			JSONObject json = appContext.postJson("", CardioHealthState.ECG_URL, params);
			records = EcgRecord.parseList(json.optJSONArray("jsonarray"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
