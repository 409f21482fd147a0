package com.dorvatec;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.widget.Toast;

import com.dorvatec.util.ActivityHelper;
import com.dorvatec.util.NetworkHelper;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DorvaTec implements DorvaTecConst {

	// / Application context
	static Context mContext;
	static String mAppKey;
	static int mAppVersionCode = 0;

	static boolean mDevelopMode = false;
	static boolean mIsInitialized;

	// / Base incident whose data is shared by every registered incident
	static Incident mIncidentBase;
	static Incident.IncidentListener mIncidentListener = null;

	static boolean mUseLocalServerUrl;

	/**
	 * Initialize the DorvaTec with the applicationKey
	 * 
	 * @param context ApplicationContext
	 * @param appKey The application key
	 */
	public static void init(Context context, String appKey) {

		mContext = context;
		mAppKey = appKey;
		mUseLocalServerUrl = System.getProperty(DorvaTecHelper.LOCAL_SERVER_URL_PROPERTY) != null;

		String appPackage = context.getPackageName();
		Logger.setTagName(appPackage);

		Logger.debug("DorvaTec version " + DorvaTecConst.DORVATEC_VERSION);
		Logger.debug("For more info. Visit "+ context.getString(R.string.dorvatec_weburl));

		if(!ActivityHelper.isPermissionAvailable(mContext, Manifest.permission.INTERNET)) {

			String msg = "Missing permission 'android.permission.INTERNET' on AndroidManifest.xml";

			Logger.warn(msg);
			Toast.makeText(context, "DorvaTec: " + msg, Toast.LENGTH_LONG).show();

			Logger.warn("DorvaTec not initialized");

		} else {

			mIsInitialized=true;

			// Launch incident service monitor that main run always in background
			// for controlling the incident synchronization with the server

			Logger.trace("Launching incident service monitor");

			Intent serviceIntent = new Intent(mContext, DorvaTecService.class);

			ComponentName serviceCN = mContext.startService(serviceIntent);

			if (serviceCN == null) {

				// Without the service the tracker stays uninitialized

				Logger.warn("DorvaTecService not started. See your AndroidManifest.xml");
				Logger.warn("DorvaTec not initialized");
				mIsInitialized = false;

			} else {

				// Creating the incident base

				Logger.trace("Creating incidentBase");
				mIncidentBase = DorvaTecHelper.createIncidentBase(mContext);

				if(mIncidentBase==null) {

					Logger.trace("Error creating incidentBase. Invalid incidentBase");
					mIsInitialized=false;

				} else {

					DorvaTecHelper.retrieveAppInfoAsync(mContext);

					// Registering uncaughtExceptionHandler
					Logger.trace("Registering exceptionHandler");
					DorvaTecUncaughtExceptionHandler.registerExceptionHandler(mContext);

					if(mIsInitialized) {
						Logger.debug("DorvaTec successfully initialized");
					} else {
						Logger.warn("DorvaTec not initialized");
					}

					if(mDevelopMode) {
						Toast.makeText(context, "DorvaTec is running in developMode", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Use the develop mode for testing/debugging purpose.
	 * Note: The method must be called before the init(Context,String) method
	 * @param developMode True for using the develop mode
	 */	
	public static void setDevelopMode(boolean developMode) {
		if(mContext!=null)
			throw new IllegalStateException("The method setDevelopMode must be called before the init method"); 
		mDevelopMode = developMode;
		if (mDevelopMode)
			Logger.trace("DorvaTec is in developMode");
	}

	public static boolean isInitialized() {
		return mIsInitialized;
	}

	public static boolean isDevelopMode() {
		return mDevelopMode;
	}

	/**
	 * Return the current Application key
	 * @return String The application key
	 */
	public static String getApplicationKey() {
		return mAppKey;
	}

	/**
	 * Return the reference to local DorvaTec directory
	 * @param create If true create the directory if not exists
	 * @return The directory handle
	 */
	static File getDorvaTecFolder(boolean create) {
		File f = new File(mContext.getFilesDir(),"DorvaTec");
		if(create && !f.exists())
			f.mkdir();
		return f;
	}

	/**
	 * Return the unique installation id
	 * @return The installationId
	 */
	public static String getInstallationId() {
		SharedPreferences sp = mContext.getSharedPreferences(DorvaTecConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
		String installationId=sp.getString(DorvaTecConst.PREF_INSTALLATION_ID, null);
		if(installationId==null) {
			installationId=createInstallationId();
			Logger.trace("Created new insallationId : "+installationId);
			SharedPreferences.Editor edit=sp.edit();
			edit.putLong(DorvaTecConst.PREF_INSTALLATION_TIMESTAMP, System.currentTimeMillis());
			edit.putString(DorvaTecConst.PREF_INSTALLATION_ID, installationId);
			edit.commit();
		}
		return installationId;
	}

	private static String createInstallationId(){
		Logger.trace("+-- Creating new InstallationId");
		StringBuilder sb=new StringBuilder();
		// Application specific
		int _appSpec1=mAppKey.hashCode();
		int _appSpec2=mAppVersionCode;
		if(_appSpec1<0) _appSpec1=-_appSpec1;
		if(_appSpec2<0) _appSpec2=-_appSpec2;
		// Device specific
		String _deviceSpec=mIncidentBase.getIncidentData(DorvaTecConst.__ABT_deviceBrand)+"/"+mIncidentBase.getIncidentData(DorvaTecConst.__ABT_deviceModel)+"/"+mIncidentBase.getIncidentData(DorvaTecConst.__ABT_deviceVersion);
		// Timestamp
		String _timestamp=Long.toString(System.currentTimeMillis(),16);
		// Object
		String _appSpec=Integer.toString(_appSpec1,16)+Integer.toString(_appSpec2,16);
		if(_appSpec.startsWith("-")) _appSpec=_appSpec.substring(1);

		_deviceSpec=Integer.toString(_deviceSpec.hashCode(),16);
		if(_deviceSpec.startsWith("-")) _deviceSpec=_deviceSpec.substring(1);

		sb.append(_appSpec).append("-").append(_deviceSpec).append("-").append(_timestamp);
		return sb.toString();
	}


	/**
	 * Set the listener notified whenever an incident is registered
	 * @param incidentListener The listener to notify
	 */
	public static void setIncidentListener(Incident.IncidentListener incidentListener) {
		mIncidentListener=incidentListener;
	}

	public static final int FEEDBACK_RESULT_OK = 202;
	public static final int FEEDBACK_RESULT_ERROR = 400;

	public static void sendUserFeedback(final Context ctx, final String email, String message, final int requestCode, final Handler callbackHandler) {

		if(!isInitialized()) {
			Logger.error("DorvaTec not initialized");
			ActivityHelper.sendAsyncMessage(callbackHandler, requestCode, "DorvaTec not initialized", FEEDBACK_RESULT_ERROR, 0);
			return;
		}

		// Verifies if there is a connection
		if(!NetworkHelper.isNetworkConnected(ctx)) {
			Logger.error("No network connection, feedback not sent");
			ActivityHelper.sendAsyncMessage(callbackHandler, requestCode, "No network connection", FEEDBACK_RESULT_ERROR, 0);
			return;
		}

		if(message==null) {
			Logger.trace("Invalid message for feedback. The message can't be null");
			ActivityHelper.sendAsyncMessage(callbackHandler, requestCode, "Invalid message", FEEDBACK_RESULT_ERROR, 0);
			return;
		}

		if(message.length()>1024) {
			Logger.trace("The message is too long. The message has been truncated to 1024 characters");
			message = message.substring(0,1024);
		}

		PackageInfo packageInfo = ActivityHelper.getApplicationInfo(ctx);
		String appVersion = packageInfo.versionName+" - Code: "+packageInfo.versionCode;

		final Map<String,String> params = DorvaTecHelper.getMandatoryParams();
		params.put("appVersion", appVersion);
		params.put("feedbackMsg", message);
		if(email!=null)
			params.put("email", email);

		final Thread th=new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					String result=null;

					String url = DorvaTecHelper.getDorvaTecRemoteUrl(ctx);
					url+="/ewaf/ajax/sendFeedback";

					try {
						result = NetworkHelper.postURL(new URL(url),params);
						if(result==null)
							throw new RuntimeException("The result is null");
						if(result.startsWith("ERROR"))
							throw new RuntimeException(result.substring(6));

					} catch (Exception e) {
						Logger.trace("Error sending info: "+e.getMessage());
						result=null;
					}

					if(callbackHandler!=null) {

						if(result==null) {
							Logger.info("Feedback to user successfully sent: "+result);
							ActivityHelper.sendAsyncMessage(callbackHandler, requestCode, "", FEEDBACK_RESULT_ERROR, 0);
						} else {
							// Save the applicationStateInfo
							DorvaTecHelper.saveApplicationStateInfo(ctx,result);
							ActivityHelper.sendAsyncMessage(callbackHandler, requestCode, result, FEEDBACK_RESULT_OK, 0);
						}
					}

				} catch (Exception e) {
					String msg = "Exception calling dorvaTec service: "+e.getMessage();
					Logger.error(msg);
					ActivityHelper.sendAsyncMessage(callbackHandler, requestCode, e.getMessage(), FEEDBACK_RESULT_ERROR, 0);
				}
			}
		});
		th.start();
	}

	/**
	 * Return the current version of the application
	 * @return The version code
	 */
	public static int getCurrentAppVersionCode() {
		PackageInfo pInfo = ActivityHelper.getApplicationInfo(mContext);
		return pInfo.versionCode;
	}

	/**
	 * Return the versionCode returned by the server during the initialization.
	 * @return The version code reported by the server, -1 in case of error
	 */
	public static int getServerAppVersionCode() {
		int serverVersion = -1;
		try {
			SharedPreferences sp=mContext.getSharedPreferences(DorvaTecConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
			String _appVersionCode=sp.getString(DorvaTecConst.PREF_appVersionCode,"0");
			serverVersion = Integer.parseInt(_appVersionCode);
		} catch (Exception e) {}
		return serverVersion;
	}

	/**
	 * This method checks if a new version of the app is available on the remote server
	 * @return True if a new version is available
	 */	
	public static boolean checkNewVersion() {

		boolean newVersionAvailable=false;
		if(!isInitialized()) {
			Logger.warn("DorvaTec not initialized");
		} else {
			int currentVersion = getCurrentAppVersionCode();
			int serverVersion = getServerAppVersionCode();
			if(serverVersion>currentVersion) {
				newVersionAvailable=true;
			}
		}
		return newVersionAvailable;
	}

	/**
	 * Check if the user has been asked for the agreement. If not, shows a dialog to ask the permission.
	 * @param ctx Application context
	 * @param repeatAlways If true the dialog is shown even if the user was already asked
	 */
	public static void showDorvaTecAgreementDialog(Context ctx, boolean repeatAlways) {
		showDorvaTecAgreementDialog(ctx,null,null,null,null,repeatAlways);
	}

	public static void showDorvaTecAgreementDialog(Context ctx, String title, String message, String labelOK, String labelRefuse, boolean repeatAlways) {

		final SharedPreferences pref = ctx.getSharedPreferences(DorvaTecConst.PREFERENCE_NAME, Context.MODE_PRIVATE);

		// If the question has not been asked yet, ask it
		final String PREF_AgreementAsked="DorvaTecAgreementAsked";
		String agreementWasMade=pref.getString(PREF_AgreementAsked,null);
		if(agreementWasMade==null || repeatAlways) {

			if (labelRefuse == null) labelRefuse = "No thanks";

			if (title == null) title = "Enable automatic crash reporting";
			if (message == null) message = "To improve stability, this app can automatically send crashes using DorvaTec. You are free to partecipate if you want to by pressing \"Yes\" \nEither way you won't be asked again.";
			if (labelOK == null) labelOK = "Yes";

			int icon=0;
			ActivityHelper.showDialog(ctx
					, icon
					, title
					, message
					, labelOK
					, new DialogInterface.OnClickListener() {
						// User accepts to send data on crashes
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor edit=pref.edit();
							edit.putString(DorvaTecConst.PREF_acceptedAgreement, "true"); // enabled
							edit.putString(PREF_AgreementAsked, "true");
							edit.apply();
							dialog.dismiss();
						}
					}
					, null
					, null
					, labelRefuse
					, new DialogInterface.OnClickListener() {
						// User refuses to send data on crashes
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor edit=pref.edit();
							edit.putString(DorvaTecConst.PREF_acceptedAgreement, "false"); // disabled
							edit.putString(PREF_AgreementAsked, "true");
							edit.apply();
							dialog.dismiss();
						}
					});
		}

	}

	/**
	 * Register an incident to the dorvaTec
	 * @param e The exception
	 * @param userNote The user note
	 * @param customData Map of strings containing data useful to identify the state of the application during the incident
	 */
	public static void registerIncident(Throwable e, String userNote, Map<String,String> customData) {

		if(!mIsInitialized) {
			Logger.trace("DorvaTec not initialized !!");
			return;
		}

		Incident incident=new Incident();
		incident.setException(e);
		incident.incidentData=new HashMap<String, String>(mIncidentBase.incidentData);
		String exceptionMessage=e.getMessage();
		if(exceptionMessage==null)
			exceptionMessage="NULL (NullPointerException)";
		incident.addIncidentData(DorvaTecConst.__ABT_exceptionMessage, exceptionMessage);
		try {
			incident.addIncidentData(DorvaTecConst.__ABT_exceptionLine, Incident.getExceptionLine(e));
		} catch(Exception ex) {
			incident.addIncidentData(DorvaTecConst.__ABT_exceptionLine, "Not Available");
		}

		incident.addIncidentData(DorvaTecConst.__ABT_exceptionType, e.getClass().getCanonicalName());
		incident.addIncidentData(DorvaTecConst.__ABT_userNote, userNote);
		if(customData!=null && customData.size()>0) {
			for(Map.Entry<String, String> cData: customData.entrySet()) {
				incident.addCustomData(cData.getKey(), cData.getValue());
			}
		}
		incident.addIncidentData(DorvaTecConst.__ABT_exceptionStackTrace, Incident.getStackTrace(e));

		incident.addIncidentData("LOGS", Logger.getLatestMessages());

		if(mIncidentListener!=null) {
			try {
				mIncidentListener.incidentOccurred(incident);
			} catch (Exception ex) {
				Logger.error("Error calling incident listener. The incident will be propagated: "+ex.getMessage());
				incident.addCustomData("incidentListenerExceptionType", ex.getClass().getCanonicalName());
				incident.addCustomData("incidentListenerExceptionMessage", ex.getMessage());
				incident.addCustomData("incidentlistenerStackTrace", Incident.getStackTrace(ex));
			}
		}

		DorvaTecUncaughtExceptionHandler.saveIncident(incident);

		// Try to send all incidents
		Intent serviceIntent = new Intent(mContext, DorvaTecService.class);
		mContext.startService(serviceIntent);
	}

	/**
	 * Register an incident to the dorvaTec
	 * @param e The exception
	 * @param userNote The user note
	 */
	public static void registerIncident(Throwable e, String userNote) {
		registerIncident(e, userNote, null);
	}

	public static Map<String, String> getAppCustomProperties(){
		Map <String, String> appCustomProperties=new HashMap<String, String>();
		try {
			SharedPreferences pref = mContext.getSharedPreferences(DorvaTecConst.PREFERENCE_NAME_CUSTOM_PROPERTIES, Context.MODE_PRIVATE);
			if (pref != null){
				Map<String,?> all=pref.getAll();
				for (String key:all.keySet()){
					String val=all.get(key).toString();
					appCustomProperties.put(key, val);
				}
			}
		}
		catch(Exception e){
			Logger.debug("Exception getting AppCustomProperties: %s",e.getMessage());
		}
		return appCustomProperties;
	}
	
}
