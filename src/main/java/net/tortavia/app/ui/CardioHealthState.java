/*
 * Shows the latest ECG result for the user id in the activity's intent. On creation and on each
 * pull-down, a worker thread fetches the record list. For the first record, playback is reset on
 * the main thread; a second worker then downloads the file and runs every sample through the
 * native algorithm into a 90,000-sample ring. Back on the main thread it draws the last 3000
 * samples, sets the heart-rate and rhythm labels, and shows a chart snapshot. It then clears
 * working, the flag that makes an overlapping pull-down end at once. The rate is also reported to
 * the server.
 */
package net.tortavia.app.ui;

import android.os.Environment;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bltech.mobile.utils.EcgNative;
import com.zc.molihealth.R;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.CadioEcgGraphicView;
import net.tortavia.app.ui.bean.EcgRecord;
import net.tortavia.app.ui.util.EcgDownloader;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.util.ToastUtils;

public class CardioHealthState extends Fragment implements View.OnClickListener {

	/**
	 * Written on the analysis worker and by updateRateViews; HeartRateParams reads it when the
	 * report is built.
	 */
	int heartRate;
	String userId;
	private View rootView;
	private TextView distanceTextView;
	private TextView rhythmTextView;
	private TextView rateStatusView;
	TextView currentTimeView;
	private TextView dislTextView;

	private final int cacheLimit = 100;
	private final float gain = 1024;
	public static float amplitudeScale = 1.f;
	public static float timeScale = 1.f;
	private final int sampleStep = 250;

	private int fileOffset = 0;
	private int readOffset = 0;
	/**
	 * Rate from the last algorithm result; updateHeartRate treats 255 as no rate.
	 */
	private int lastHeartRate = 0;

	private int fsId;

	/**
	 * Ring index for the next algorithm output. resetPlayback leaves it and ecgBuffer alone, so a
	 * new record's output continues after the previous one.
	 */
	private int writePosition = 0;

	private final int windowSize = 3000;

	private int totalSamples = 0;

	/**
	 * 30 windows, 90,000 samples.
	 */
	private final int bufferSize = windowSize * 30;
	private final int resultSize = 500;

	private boolean isEightBit = false;

	private TextView heartRateView;
	private TextView accurateRateView;
	private TextView nowTimeView;
	private ImageView ecgImageView;
	EcgRecord currentRecord = null;
	/**
	 * −1 is the failure value that loadRecord checks before opening the file.
	 */
	int downloadResult = -1;

	private short ecgBuffer[];
	private short windowBuffer[];
	Activity activity;
	/**
	 * Relative folder the record file is downloaded into; onDestroy hands it to deleteDir.
	 */
	private static String cacheDir = "tmp";
	private String arrhythmiaText = "节率异常";
	private String regularRhythmText = "节率正常";

	PullToRefreshScrollView refreshScrollView;
	private ImageView playButton;
	private ScrollView contentScrollView;
	private LinearLayout itemLayout;

	AppContext appContext;

	static {

		// loadLibrary reports a missing library with UnsatisfiedLinkError, which is an Error, so
		// the Throwable branch is the one that catches it. Either way the failure is only logged
		// and the class still loads.
		try {

			System.loadLibrary("ecgalgo");

		} catch (Exception e) {

			ToastUtils.logError("test", "error");

		} catch (Throwable e) {

			ToastUtils.logError("test", "err");

		}

	}

	/**
	 * Starts as a fixed path; analyse rebuilds it from the external storage directory before each
	 * download.
	 */
	public static String ecgFilePath = "/sdcard/" + cacheDir + "/" + "test.ecg";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.cardiohealthstate, null);
		activity = getActivity();
		appContext = (AppContext) activity.getApplication();
		userId = activity.getIntent().getStringExtra("key_userid");
		initViews();
		isGuideShown = ToastUtils.readBoolean(activity, "config",
				"guide_data");
		return rootView;
	}

	// Takes a copy of the chart as currently drawn.
	private Bitmap captureChart() {
		// Finds the chart view itself; the ImageView field with the same name is where the copy is
		// later shown.
		CadioEcgGraphicView ecgImageView = (CadioEcgGraphicView) rootView
				.findViewById(R.id.ecg_graphic_View);
		Bitmap bitmap = null;
		ecgImageView.setDrawingCacheEnabled(true);
		ecgImageView.buildDrawingCache(true);
		Bitmap cacheBitmap = ecgImageView.getDrawingCache(true);
		// The copy is taken before the cache bitmap is recycled below, so the caller gets a bitmap
		// that outlives the cache. A null cache yields null.
		bitmap = copyBitmap(cacheBitmap);
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		ecgImageView.setDrawingCacheEnabled(false);
		return bitmap;
	}

	public static Bitmap copyBitmap(Bitmap srcBitmap) {
		if (srcBitmap != null) {
			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			// The copy is always ARGB_8888 at the source's size, whatever the source's config.
			Bitmap distBitmap = Bitmap.createBitmap(width, height, config);
			if (distBitmap != null) {
				Canvas canvas = new Canvas(distBitmap);
				Rect originRect = new Rect(0, 0, width, height);
				Rect targetRect = originRect;
				canvas.drawBitmap(srcBitmap, originRect, targetRect, null);
			}
			return distBitmap;
		} else {
			return null;
		}
	}

	private void initViews() {

		try {
			// The fetch thread starts before the buffers below exist. Its first use of them is
			// resetPlayback, posted through uiHandler.
			startWorker(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initRefresh();

		playButton = (ImageView) rootView.findViewById(R.id.carddio_play);
		heartRateView = (TextView) rootView
				.findViewById(R.id.cardio_showxinlv);
		accurateRateView = (TextView) rootView
				.findViewById(R.id.cardio_pinzhunxinlv);
		nowTimeView = (TextView) rootView
				.findViewById(R.id.cardio_shownowtime);
		currentTimeView = (TextView) rootView
				.findViewById(R.id.cardio_showcurrenttime);
		playButton.setBackgroundResource(R.drawable.cardioplay);

		ecgImageView = (ImageView) rootView.findViewById(R.id.cardioimageView);
		dislTextView = (TextView) rootView.findViewById(R.id.cardio_tvDisl);
		distanceTextView = (TextView) rootView
				.findViewById(R.id.cardio_tv_distance);
		rhythmTextView = (TextView) rootView.findViewById(R.id.cardio_textView7);
		rateStatusView = (TextView) rootView.findViewById(R.id.cardio_textView5);

		ecgBuffer = new short[bufferSize];
		windowBuffer = new short[windowSize];
		// Taken from the "fsid" extra, defaulting to 0 when absent.
		fsId = this.activity.getIntent().getIntExtra("fsid", 0);

		// playbackState and windowBuffer must exist before resetPlayback, which uses both.
		playbackState = new PlaybackState();
		resetPlayback();
		playButton.setOnClickListener(this);
	}

	private void initRefresh() {
		// The inflated root must itself be the pull-to-refresh view; the item layout goes inside
		// its inner ScrollView.
		refreshScrollView = (PullToRefreshScrollView) rootView;
		refreshScrollView.setPullRefreshEnabled(true);
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		contentScrollView = refreshScrollView.getRefreshableView();
		itemLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.cardiohealthstate_item, null);
		contentScrollView.addView(itemLayout);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull during a running load just ends the indicator; the running load ends it
				// again through finishWork or analyse.
				if (working) {
					refreshScrollView.onPullDownRefreshComplete();
					return;
				}
				startWorker(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
	}

	@Override
	public void onDestroy() {
		// Passes the download folder to EcgDownloader.deleteDir before the fragment goes away.
		EcgDownloader.deleteDir(cacheDir);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}


	public void updateHeartRate() {
		// A value of 255 leaves the labels and the snapshot untouched.
		if (lastHeartRate != 255) {
			updateRateViews();
		}
	}

	/**
	 * Only 60–99 counts as regular. Every other band, including 100–120 and the 0 seen before any
	 * result, puts the arrhythmia text on both labels: 72 gives regular, while 110 and 55 give
	 * arrhythmia. The text shown is also returned.
	 */
	final String updateRateViews() {
		String statusText;
		heartRate = Integer.valueOf(lastHeartRate);
		heartRateView.setText("" + heartRate);
		if ((heartRate >= 60) && (heartRate < 100)) {
			distanceTextView.setText(regularRhythmText);
			statusText = regularRhythmText;
			this.rateStatusView.setText(statusText);
		} else if (heartRate > 120) {
			distanceTextView.setText(arrhythmiaText);
			statusText = arrhythmiaText;
			this.rateStatusView.setText(statusText);
		} else if ((heartRate >= 50) && (heartRate <= 59)) {
			distanceTextView.setText(arrhythmiaText);
			this.rateStatusView.setText(arrhythmiaText);
			statusText = arrhythmiaText;
		} else if (heartRate < 50) {
			this.rateStatusView.setText(arrhythmiaText);
			distanceTextView.setText(arrhythmiaText);
			statusText = arrhythmiaText;
		} else {
			this.rateStatusView.setText(arrhythmiaText);
			distanceTextView.setText(arrhythmiaText);
			statusText = arrhythmiaText;
		}

		// Snapshots the chart as it is now; analyse posts showTrace ahead of message 1, so the new
		// trace is already in place.
		ecgImageView.setImageBitmap(captureChart());
		return statusText;
	}

	public void resetPlayback() {
		readOffset = 0;
		playbackState.finished = false;
		playbackState.position = 0;
		Arrays.fill(windowBuffer, (short) 0);
		// Re-initialises the native algorithm; loadLatest runs this on the main thread before the
		// analysis thread starts feeding samples.
		EcgNative.EcgIni(50);
	}

	/**
	 * Returns null when the file cannot be opened; loadRecord's loop does not run on null.
	 */
	private RandomAccessFile openFile(String path) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return raf;
	}

	class PlaybackState {
		public int position;
		public boolean finished = false;
	}

	private PlaybackState playbackState;

	// Feeds the next block of samples from the open file to the ECG algorithm.
	public boolean readNextChunk() {
		// Reads at most 250 samples from the shared open ecgFile and stops after the first result,
		// advancing position by the samples consumed (i / bit). Returns false when no file is open
		// or no result came.
		boolean processed = false;
		int position = playbackState.position;
		int currentLength = 0;
		if (null == ecgFile) {
			return processed;
		}
		int bit = (isEightBit ? 1 : 2);
		try {
			// Length in samples: bytes divided by 1 or 2.
			totalSamples = (int) ((ecgFile.length()) / bit);
			if (position < totalSamples) {
				short ECGArr[] = new short[2];
				short ECGData[] = new short[resultSize];
				byte[] m_ECGDataByte = new byte[bit * sampleStep];
				int leng;
				// Trims the last read: at position 400 of 500 samples, 16-bit mode reads 200
				// bytes.
				if ((position + sampleStep) > totalSamples) {
					leng = (totalSamples - position) * bit;
				} else {
					leng = bit * sampleStep;
				}
				ecgFile.seek(position * bit);
				ecgFile.read(m_ECGDataByte, 0, leng);
				int m_ECGDataLen = 0;
				int i = 0;
				while (i < leng) {
					// 16-bit samples are stored high byte first
					short MyShort = 0;
					if (!isEightBit) {
						MyShort = (short) ((short) m_ECGDataByte[i++] & 0x00FF);
					}
					// High byte first: 0x01,0x2C gives 300, and a high byte of 0xFF wraps negative
					// when cast to short.
					EcgNative
							.EcgInserData((short) ((short) (m_ECGDataByte[i++] & 0x00FF)
									+ MyShort * 256));
					m_ECGDataLen = EcgNative.EcgProcessData(ECGData, ECGArr);
					if (m_ECGDataLen != 1) {
						continue;
					}
					for (int j = 0; j < resultSize; j++) {
						// Scaled down by 6 and written round the ring, overwriting the oldest
						// samples after 90,000.
						ecgBuffer[writePosition++] = (short) (ECGData[j] / 6);
						if (writePosition >= bufferSize) {
							writePosition = 0;
						}
					}
					processed = true;
					// Overwritten by each result, so after a full file only the last rate remains.
					lastHeartRate = ECGArr[0];
					processed = true;
					break;
				}
				currentLength = position + i / bit;
				playbackState.position = currentLength;
			} else {
				// Closes the file at the end and sets finished, which ends loadRecord's loop.
				ecgFile.close();
				playbackState.finished = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return processed;
	}

	/**
	 * Opened by loadRecord and read by readNextChunk; null means there is nothing to read.
	 */
	private RandomAccessFile ecgFile = null;
	boolean isGuideShown = false;
	/**
	 * Set in startWorker and cleared only through main-thread posts.
	 */
	private boolean working = false;

	private void finishWork() {
		// Posted because the refresh view must be touched on the main thread. This also clears
		// working on the same thread where the pull handler reads it.
		uiHandler.post(new Runnable() {
			public void run() {
				working = false;
				refreshScrollView.onPullDownRefreshComplete();
			}
		});
	}

	// Downloads the record's ECG file and runs it through the algorithm.
	private void loadRecord(EcgRecord item) {
		// Runs on a worker thread and blocks until the whole file is processed. For a null or
		// empty file URL nothing happens, and lastHeartRate keeps its earlier value.
		currentRecord = item;
		final EcgDownloader downloader = new EcgDownloader();
		String downloadUrl = item.getFileUrl();
		if (downloadUrl != null && downloadUrl.length() > 0) {
			ToastUtils.logDebug("CardioHealthState", "===============urlpath="
					+ downloadUrl);
			// Saves into cacheDir + "/" as test.ecg, which must match ecgFilePath.
			downloadResult = downloader.download(item.getFileUrl(), cacheDir + "/",
					"test.ecg");
			if (downloadResult != -1) {
				ecgFile = openFile(ecgFilePath);
				// Reads chunks until readNextChunk reaches the end and sets finished.
				while (ecgFile != null && !playbackState.finished) {
					readNextChunk();
				}
				try {
					// readNextChunk may already have closed the file; closing a RandomAccessFile
					// that is already closed has no effect.
					if (ecgFile != null)
						ecgFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	final void downloadRecord(final EcgRecord item) {
		// Runs loadRecord on its own thread, since it downloads and processes the whole file.
		Thread downloadThread = new Thread() {
			public void run() {
				loadRecord(item);
			}
		};
		downloadThread.start();
	}

	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// Only message 1 is handled; analyse sends it once a record has been processed.
			case 1:
				updateHeartRate();
				break;
			}

		}
	};

	private void startWorker(final boolean forceUpdate) {
		// Set before the thread starts, so a pull-down right after this sees the load as running.
		working = true;
		new Thread(new Runnable() {
			public void run() {
				loadLatest();
			}
		}).start();
	}


	static final String ECG_URL = "http://health.example:8866/act/json_201411/ecg.jsp";

	/** 载入最近一条心电记录; 界面就绪后 (在主线程) 下载并算出心率 */
	final void loadLatest() {
		// Runs on the fetch thread. An empty list or any failure, including a null reply, ends the
		// load through finishWork.
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getecglist");
			params.put("userid", "" + appContext.getUserId());
			params.put("foruserid", userId);
			JSONObject json = appContext.postJson("", ECG_URL, params);
			final ArrayList<EcgRecord> records = EcgRecord.parseList(json.optJSONArray("jsonarray"));
			if (records.isEmpty()) {
				finishWork();
				return;
			}
			// The reset is posted to the main thread, and the analysis thread is started only from
			// there. This puts the native reset before the first sample is fed.
			uiHandler.post(new Runnable() {
				public void run() {
					resetPlayback();
					new Thread(new Runnable() {
						public void run() {
							// Only the first record in the list is analysed.
							analyse(records.get(0));
						}
					}).start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			finishWork();
		}
	}

	/** 下载一条记录, 算出心率, 画出波形, 把心率与节律回报给服务器 */
	final void analyse(EcgRecord record) {
		// where EcgDownloader puts the file: the external storage (/sdcard on a phone)
		ecgFilePath = Environment.getExternalStorageDirectory() + "/" + cacheDir + "/" + "test.ecg";
		// Blocks until the download and processing finish; all UI work below is posted back
		// through uiHandler.
		loadRecord(record);
		// Posted before message 1, so the trace is drawn before updateRateViews copies the chart.
		uiHandler.post(new Runnable() {
			public void run() {
				showTrace();
				refreshScrollView.onPullDownRefreshComplete();
			}
		});
		uiHandler.sendEmptyMessage(1);
		// Set here on the worker so that HeartRateParams, which reads state.heartRate, gets this
		// record's rate.
		heartRate = lastHeartRate;
		// The same 60–99 band as updateRateViews decides which rhythm text is sent.
		boolean regular = lastHeartRate >= 60 && lastHeartRate < 100;
		try {
			// The report reuses ECG_URL with the updateHeartrate action; failures are only logged.
			appContext.postJson("", ECG_URL, new HeartRateParams(this, currentRecord, regular ? regularRhythmText : arrhythmiaText));
		} catch (Exception e) {
			e.printStackTrace();
		}
		uiHandler.post(new Runnable() {
			// working is cleared last, after the report, so a pull-down is ended at once until the
			// whole cycle is done.
			public void run() {
				working = false;
			}
		});
	}

	/** 最后一段波形 (windowSize 个点) 画到心电图上 */
	final void showTrace() {
		CadioEcgGraphicView graph = (CadioEcgGraphicView) rootView.findViewById(R.id.ecg_graphic_View);
		// n is capped by the window, the chart's arrays and the samples written so far. With
		// writePosition 4500, n = 3000 and indices 1500–4499 are copied. With writePosition 1200,
		// n = 1200 and the later chart points keep their old values.
		int n = Math.min(windowSize, Math.min(graph.xValues.length, writePosition));
		for (int i = 0; i < n; i++) {
			// Same mapping as CardioDistory: y = 192 − v × 1920/8192 and x = 0.64 × i.
			graph.yValues[i] = 192.0f - ecgBuffer[writePosition - n + i] * 1920.0f * amplitudeScale / (float) 0x2000;
			graph.xValues[i] = (i * 32 * 5) * timeScale / 250;
		}
		// Runs on the main thread through a post, so invalidate can be called directly.
		graph.invalidate();
	}
}
