/*
 * Plays one audio source at a time through a single shared MediaPlayer held in static fields, so
 * every call acts on the same player and flags. play() sets the source, prepares and starts on the
 * calling thread, then starts a background thread that runs setDateSource and starts the player
 * again unless pause() has set isPaused meanwhile. For network URLs setDateSource copies the
 * stream into a temp file and records its path, which stop() deletes after releasing the player.
 * pause() and stop() do nothing once isReleased is set.
 */
package com.oblarel.NewCloudApp.plugin;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VoicePlugin {			// 播放语音类

	/**
	 * Cleared by play(), toggled by pause(), and read by play()'s background thread before it
	 * restarts the player.
	 */
	public static boolean isPaused = false;
	/**
	 * Set by setDateSource to the downloaded temp file; stop() deletes the file at this path.
	 */
	public static String currentFilePath = "";			//整个音频文件的路径
	/**
	 * Only tested against null in setDateSource; it starts as an empty string and nothing here
	 * reassigns it.
	 */
	public static String currentTempFilePath = "";
	public final static String TAG = "onlinemp3";		//音频标签
	public static MediaPlayer mediaPlayer;				//播放器
	/**
	 * Last percentage reported by the buffering listener, written on whatever thread the player
	 * calls back on.
	 */
	public static int downloadPercent;
	/**
	 * True after stop() or a failed play() released the player; guards pause(), stop() and the
	 * download in setDateSource.
	 */
	public static boolean isReleased = false;


	/**
	 * Starts playback synchronously, then repeats the source setup on a background thread, which
	 * starts the player again unless it was paused meanwhile.
	 */
	public static void play(final String strVideoURL) {
		try {
			isPaused = false;
			// A player that is still playing is reset and reused; otherwise a new one replaces the
			// field and the old one is released.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {		// 播放器存在，但在播放状态
				isReleased=false;
				mediaPlayer.reset();
				mediaPlayer.setDataSource(strVideoURL);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} else {													// 播放器不存在，新建播放器
				if (mediaPlayer != null) mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(strVideoURL);
				mediaPlayer.prepare();
				mediaPlayer.start();
				isReleased=false;
			}
			// Returning false tells MediaPlayer the error was not handled, so it goes on to call
			// the completion listener.
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {		// 错误监听器
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i(TAG, "Error on Listener," + "what:" + what + "extra:"
							+ extra);
					return false;
				}
			});
			mediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {		// 缓冲百分比 监听器
						public void onBufferingUpdate(MediaPlayer mp, int percent) {
							downloadPercent = percent;
							Log.i(TAG, "Update:" + Integer.toString(percent) + "%");
						}
					});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {	// 播放完成 监听器
				public void onCompletion(MediaPlayer player) {
					Log.i(TAG, "mediaPlayer Listener completed");
					// Rewinds after the end so a later start() on the same player replays from the
					// beginning without another prepare.
					mediaPlayer.seekTo(0);
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {		// 准备完毕 监听器
				public void onPrepared(MediaPlayer player) {
					Log.i(TAG, "prepared Listener");
				}
			});


			// Runs concurrently with the caller and touches the same static player, so it can race
			// with pause() or stop().
			Runnable r = new Runnable() {			// 新线程（匿名内部类），设置数据源
				public void run() {
					try {
						setDateSource(strVideoURL);
						Log.i(TAG,
								"Duration:" + mediaPlayer.getDuration()
										+ "--position"
										+ mediaPlayer.getCurrentPosition()
										);
						// Skips the restart when pause() ran while the source was being set up,
						// keeping the paused state.
						if (!isPaused) mediaPlayer.start();
						isReleased=false;
					} catch (Exception e) {
						Log.e(TAG, e.getMessage() + "catch");
					}
				}
			};
			new Thread(r).start();

		} catch (Exception e) {
			// On any setup failure, stops and releases the player, and drops it as stop() does.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				isReleased = true;
			}
			e.printStackTrace();
		}


	}

	/**
	 * pos is in milliseconds, as MediaPlayer.seekTo expects; does nothing when no player exists.
	 */
	public static void setseekbar(final int pos){			//seekbar是进度
		if(mediaPlayer != null){
			Log.i("addweixin", mediaPlayer.getDuration()+"---Duration"+pos+
					"--position"+
					mediaPlayer.getCurrentPosition()
					);
			mediaPlayer.seekTo(pos);
		}
	}

	/**
	 * pVolume is a fraction of the music stream maximum; with a maximum of 15 and "0.5", 15 * 0.5
	 * = 7.5 is truncated to 7. A non-numeric string makes Float.valueOf throw.
	 */
	public static void setVolume(String pVolume, Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// 按比例设置音乐音量
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) (audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * Float
						.valueOf(pVolume)), 0);

	}

	/**
	 * Toggles: the first call pauses, the next resumes, so the caller must track which state it
	 * asked for.
	 */
	public static void pause() {	//暂停/播放
		if (mediaPlayer != null && !isReleased) {
			if (!isPaused) {
				mediaPlayer.pause();
				isPaused = true;
			} else if (isPaused) {
				mediaPlayer.start();
				isPaused = false;
			}
		}
	}

	public static void stop() {
		try {
			if (mediaPlayer != null && !isReleased) {
				mediaPlayer.stop();

				mediaPlayer.release();

				mediaPlayer=null;
				isReleased=true;
				// Removes the temp file only after the player is released, so nothing still reads
				// it.
				delFile(currentFilePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a non-network source this sets it on the shared player directly; for a network URL it
	 * downloads the whole stream to a temp file.
	 */
	private static void setDateSource(String strVideoURL) throws Exception {
		if (!URLUtil.isNetworkUrl(strVideoURL)) {
			mediaPlayer.setDataSource(strVideoURL);
		} else {
			if(!isReleased){
				URL myURL = new URL(strVideoURL);
				URLConnection ucon = myURL.openConnection();
				ucon.connect();
				InputStream is = ucon.getInputStream();
				int i = -1;
				if (is == null) {
					throw new RuntimeException("stream is null");
				}
				// Temp file name gets the URL's extension, e.g. "song.mp3" gives a ".mp3" suffix.
				File fileTemp = File.createTempFile("yinyue", "."
						+ getFileExtendsion(strVideoURL));
				currentFilePath = fileTemp.getAbsolutePath();
				if (currentTempFilePath != null) {
					Log.i(TAG, "currentTempFilepath");
					System.out.println(currentFilePath);
				}
				FileOutputStream fos = new FileOutputStream(fileTemp);
				// Copies in 128-byte chunks until read() returns -1 at end of stream.
				byte[] buf = new byte[128];
				do {
					i = is.read(buf);
					if (i <= 0)
						break;
					fos.write(buf, 0, i);
				} while (true);
				fos.close();
				try{
					is.close();
				}catch(Exception ex){
					Log.e(TAG, "error:" + ex.getMessage(), ex);
				}
				Log.e(TAG,"currentFilePath"+currentFilePath);
			}
		}

	}

	private static String getFileExtendsion(String url) {
		String tempStr = new File(url).getName();
		String rtnStr = tempStr.substring(tempStr.lastIndexOf(".") + 1)
				.toLowerCase();

		if (rtnStr.isEmpty())
			rtnStr = "dat";

		return rtnStr;
	}

	/**
	 * Deletion result is ignored, so a failed delete passes silently.
	 */
	private static void delFile(String pFilePath) {
		File file = new File(pFilePath);
		if (file.exists())
			file.delete();
	}

}
