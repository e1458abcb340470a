/*
 * Asks the server for the newest app version and its download address, compares that version with
 * the installed versionCode, and offers to update when the server's number is higher.
 * beginCheckUpdate makes the blocking SOAP query on the calling thread, then posts the result to
 * mHandler, which runs on the main looper. Accepting the offer opens a progress dialog and starts
 * a download thread that writes the package to a file and then hands it to the system installer.
 * That thread and the main thread share progress, apkFile and cancelUpdate. The thread signals
 * through DOWNLOAD and DOWNLOAD_FINISH messages, and the handler reads the fields when those
 * messages arrive.
 */
package belviRel.appManage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import it.sauronsoftware.base64.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.hnsxymoa.LoginActivity;
import belviRel.hnsxymoa.R;
import belviRel.services.LoginServices;

/**
 * 软件更新：向服务器查询最新版本，比本机新时提示下载并安装。
 */
public class UpdateManager {
	/**
	 * Message codes for mHandler. DOWNLOAD copies progress into the bar; DOWNLOAD_FINISH closes
	 * the dialog and starts installation.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private final Context mContext;
	/**
	 * Set only by isUpdate from a reply that has a row. After an empty reply it keeps its earlier
	 * value, which starts at 0, so a fresh manager then offers no update for any versionCode of 0
	 * or more.
	 */
	private int serverVersion = 0;
	private String downloadUrl = "";
	private int progress;
	private File apkFile;
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;
	/**
	 * volatile because the Cancel button sets it on the main thread while the download thread
	 * reads it before each chunk.
	 */
	private volatile boolean cancelUpdate;

	/**
	 * Bound to the main looper, so messages sent from the download thread touch views on the UI
	 * thread whichever thread built this manager.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新；isAuto为true（启动时的自动检查）时，没有新版本不提示。
	 * 调用线程若已准备Looper，检查完后退出该Looper。
	 */
	public void beginCheckUpdate(final boolean isAuto) {
		// Blocks on a network round trip, so this method is meant to run off the main thread; only
		// the UI outcome below is posted back.
		final boolean hasNew = isUpdate();
		// A background thread that prepared its own Looper has that Looper quit here, so a
		// Looper.loop() on it can return; the main looper is never quit.
		if (Looper.myLooper() != null && Looper.myLooper() != Looper.getMainLooper()) {
			Looper.myLooper().quit();
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (hasNew) {
					showNoticeDialog();
				} else if (!isAuto) {
					Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private boolean isUpdate() {
		try {
			SoapObject object = new SoapObject("http://tempuri.org/", "Move_GetDate");
			object.addProperty("Code", "0002");
			// Info is a JSON root array with one object whose BBLX value is Base64-encoded; the
			// reply's BBH and XZDZ values are Base64 as well.
			object.addProperty("Info", "{\"root\":[{\"BBLX\":\"" + Base64.encode("android") + "\"}]}");
			object.addProperty("SNum", LoginActivity.SNum);
			object.addProperty("ipdz", LoginActivity.IP);
			object.addProperty("yhnm", LoginServices.GetNBBM());
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(object);
			envelope.bodyOut = object;
			envelope.dotNet = true;
			envelope.encodingStyle = SoapEnvelope.ENC;
			HttpTransportSE httpTransport = new HttpTransportSE(
					"https://oa.school.example/WebServer/Service/DBHelperOra.asmx");
			httpTransport.call("http://tempuri.org/Move_GetDate", envelope);
			String retStr = String.valueOf(envelope.getResponse());
			// A null response or the text anyType{} counts as no version data, and the comparison
			// below then uses the previous serverVersion.
			if (envelope.getResponse() != null && !"anyType{}".equalsIgnoreCase(retStr)) {
				JSONArray arr = new JSONObject(retStr).getJSONArray("root");
				if (arr.length() > 0) {
					JSONObject obj = arr.getJSONObject(0);
					serverVersion = Integer.parseInt(Base64.decode(obj.getString("BBH")));
					downloadUrl = Base64.decode(obj.getString("XZDZ"));
				}
			}
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Example: BBH decoding to "12" with installed versionCode 11 returns true; equal
			// numbers return false.
			return serverVersion > versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	/**
	 * Resets the cancel flag, shows the progress dialog, then streams downloadUrl on a new thread
	 * into the moa folder under the app's external files directory.
	 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// Cleared so that a cancel from an earlier download does not stop this one at once.
		cancelUpdate = false;
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
					}
				}).show();
		new Thread() {
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
					int length = conn.getContentLength();
					is = conn.getInputStream();
					File dir = new File(mContext.getExternalFilesDir(null), "moa");
					dir.mkdirs();
					// The file name is the part of downloadUrl after its last slash, e.g.
					// ".../a/app.apk" gives "app.apk"; a URL with no slash uses the whole string.
					apkFile = new File(dir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
					fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0;
					// Stops when the user cancels or when read returns -1 at end of stream (or 0).
					for (int n; !cancelUpdate && (n = is.read(buf)) > 0;) {
						fos.write(buf, 0, n);
						count += n;
						// The long multiply keeps count*100 from overflowing int on large files,
						// e.g. 2,048,000 of 4,096,000 bytes gives 50. An unknown length (-1) shows
						// 100.
						progress = length > 0 ? (int) (count * 100L / length) : 100;
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					// After a cancel the partial file stays on disk and no finish message is sent,
					// so nothing is installed.
					fos.close();
					is.close();
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						public void run() {
							mDownloadDialog.dismiss();
							if (!cancelUpdate) {
								Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
							}
						}
					});
				} finally {
					// Runs on every path, so the streams are closed even when an exception skipped
					// the closes above; a second close is harmless.
					try {
						if (fos != null) fos.close();
					} catch (Exception ignored) {
					}
					try {
						if (is != null) is.close();
					} catch (Exception ignored) {
					}
				}
			}
		}.start();
	}

	/**
	 * Opens apkFile with the package-archive MIME type; NEW_TASK lets the intent start even when
	 * mContext is not an Activity.
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
