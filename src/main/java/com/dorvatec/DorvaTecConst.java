/*
 * Constants shared by the tracker: preference file names and keys, the server address and report
 * path, and the keys for incident data. DorvaTec implements this interface to use them
 * unqualified, storing the installation id, agreement answer and server version code in the
 * PREFERENCE_NAME file.
 */
package com.dorvatec;

public interface DorvaTecConst {

	String DORVATEC_VERSION="400";
	String DORVATEC_SERVER_URL="http://203.0.113.10:8080";
	String DORVATEC_REMOTE_LINK = "/ewaf/addIncidentReport";
	
	String PREFERENCE_NAME="dorvaTec";
	/**
	 * getAppCustomProperties reads every value in this file and converts it with toString.
	 */
	String PREFERENCE_NAME_CUSTOM_PROPERTIES="dorvaTec-customProp";
	// Default installation settings
	String PREF_SEND_INSTALLATION_DATA="sendInstallationData";
	String PREF_INSTALLATION_TIMESTAMP="installationTime";
	/**
	 * getInstallationId writes this key, with the timestamp, only when it finds no stored id, so
	 * renaming it makes existing installs create a new id.
	 */
	String PREF_INSTALLATION_ID="installationId";
	
	// Agreement tags
	String PREF_acceptedAgreement="AcceptedAgreement";

	// Update tags
	String PREF_appVersionCode="appVersionCode";
	String PREF_updateConfigFrequence="updateConfigFrequence";


	// LOG TAG
	String LOG_TAG=PREFERENCE_NAME;
	
	String ABT_CUSTOM_DATA="__ABT_CUSTOM_DATA_";

	/// CORE

	String __ABT_language="__ABT_CORE_language";
	String __ABT_installationId="__ABT_CORE_installationId";
	String __ABT_appKey="__ABT_CORE_appKey";
	String __ABT_appBuildVersion="__ABT_CORE_appBuildVersion";
	String __ABT_dorvaTecVersion="__ABT_CORE_dorvaTecVersion";
	String __ABT_devMode="__ABT_CORE_devMode";
	String __ABT_appVersion="__ABT_CORE_appVersion";
	String __ABT_deviceBrand="__ABT_CORE_deviceBrand";
	String __ABT_deviceModel="__ABT_CORE_deviceModel";
	String __ABT_deviceType="__ABT_CORE_deviceType";
	String __ABT_deviceVersion="__ABT_CORE_deviceVersion";
	
	// User note
	String __ABT_userNote="__ABT_CORE_userNote";

	// Exception data
	String __ABT_exceptionType="__ABT_CORE_exceptionType";
	/**
	 * registerIncident stores "NULL (NullPointerException)" here when the exception has no
	 * message.
	 */
	String __ABT_exceptionMessage="__ABT_CORE_exceptionMessage";
	String __ABT_exceptionStackTrace="__ABT_CORE_exceptionStackTrace";
	String __ABT_exceptionLine="__ABT_CORE_exceptionLine";
	
	// Server parameters
	String ABT_SERVER_PARAM_userNote 					= "__ABT_userNote"; // Note of the user
	
}
