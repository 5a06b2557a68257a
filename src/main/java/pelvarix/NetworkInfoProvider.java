package pelvarix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 取得Android裝置的網路資訊。
 */
public final class NetworkInfoProvider extends BaseNetworkInfo {

    public static NetworkInfoProvider instance;

    // Connection types reported by getActiveNetworkType(): wifi is 0, other transports are 1
    public static int mobileNetType = 1;
    public static String mobileNetName = "wan";
    public static String wifiNetName = "wifi";
    public static int wifiNetType;
    public static int unknownNetType = -1;

    public static int defaultCid = -1;
    public static int defaultLac = -1;

    public static boolean receiverRegistered;

    public static int maxWifiCount = 10;
    public static int maxSharedWifiCount = 5;
    public TelephonyManager telephonyManager;
    public ConnectivityManager connectivityManager;
    public WifiManager wifiManager;
    public BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<ScanResult> scanResult = wifiManager.getScanResults();
            int allWifiCount = scanResult.size();
            AdLog.debug("VponNetwork-ScanWifi", "[wireless] scan finish Wifi Count:" + allWifiCount);
            List<HashMap<String, String>> regionalEnvWiFis = Collections.synchronizedList(new ArrayList<HashMap<String, String>>());
            for (int i = 0; i < allWifiCount; i++) {
                HashMap<String, String> item = new HashMap<>();
                if (!scanResult.get(i).SSID.equals("")) {// SSID不為空字串才加入
                    item.put("wifi_ssid", scanResult.get(i).SSID);
                    item.put("wifi_bssid", scanResult.get(i).BSSID);
                    item.put("wifi_level", Integer.toString(WifiManager.calculateSignalLevel(scanResult.get(i).level, 4)));// 讓訊號強弱分成4個區間
                    item.put("wifi_raw_level", Integer.toString(scanResult.get(i).level));
                    regionalEnvWiFis.add(item);
                }
            }
            Collections.sort(regionalEnvWiFis, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                    int aLevel = Integer.parseInt(a.get("wifi_raw_level"));
                    int bLevel = Integer.parseInt(b.get("wifi_raw_level"));
                    return -(aLevel - bLevel);
                }
            });

            if (!isNewWifiEnv(regionalEnvWiFis)) {
                AdLog.debug("VponNetwork-ScanWifi", "[wireless] isNewEnvWiFis(regionalEnvWiFis) return false.");
                return;
            }
            // 將現在時間sava to shared preferences
            contextRef.get().getSharedPreferences("_vpon_wifi_last_check_time", Context.MODE_PRIVATE).
                    edit().putLong("_vpon_wifi_last_check_time", System.currentTimeMillis()).apply();

            unregisterScanReceiver(); // 停用RECEIVER, 避免重複掃

            // 執行判斷Wifi環境改變
            new EnvWiFiDetectionTask(NetworkInfoProvider.this.contextRef.get(), regionalEnvWiFis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    };
    public List<String> prevWifiBssids = Collections.synchronizedList(new ArrayList<String>());
    public IntentFilter scanResultsFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

    public NetworkInfoProvider(Context context) {
        contextRef = new WeakReference<>(context);
        permissions = new PermissionHelper(contextRef.get());
        telephonyManager = (TelephonyManager)
                contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager)
                contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) contextRef.get().getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
    }

    public static NetworkInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkInfoProvider(context);
        }
        return instance;
    }


    public String getMcc(String operatorName) {
        return extractMcc(getOperatorByKey(operatorName));
    }

    public String getMnc(String operatorName) {
        return extractMnc(getOperatorByKey(operatorName));
    }

    public String getOperatorName() {
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
    }

    public int getNetworkType() {
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

        if (permissions.hasReadPhoneStatePermission() && (telephonyManager != null)) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                networkType = telephonyManager.getNetworkType();
            } else {
                networkType = telephonyManager.getDataNetworkType();
            }
        }

        return networkType;
    }

    /**
     * 取得目前活動連接的網路資訊 MOBILE, WIFI, etc.
     */
    public int getActiveNetworkType() {
        int networkType = unknownNetType;
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                Network activeNet = connectivityManager.getActiveNetwork();
                if (activeNet != null) {
                    NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(activeNet);
                    if (nc != null) {
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            networkType = wifiNetType;
                        } else {
                            networkType = mobileNetType;
                        }
                    }
                }
            } else {
                if ((connectivityManager.getActiveNetworkInfo()) != null) {
                    //noinspection deprecation
                    networkType = connectivityManager.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI ?
                            mobileNetType : wifiNetType;
                }
            }
        }

        return networkType;
    }

    public String getCurrentNetworkName() {
        // 根據網路資訊 ACTIVE_NETWORK 去得知 WiFi or Mobile
        int networkType = getActiveNetworkType();
        if (networkType == wifiNetType) { // connected by wifi
            return wifiNetName;
        }

        return mobileNetName;
    }

    public WifiInfo getWifiConnectionInfo() {
        WifiInfo wInfo = null;
        if (permissions.hasAccessWifiStatePermission()) {
            if (wifiManager != null && getActiveNetworkType() == wifiNetType) {
                wInfo = wifiManager.getConnectionInfo();
            }
        }

        return wInfo;
    }

    public boolean isSimReady() {
        int simState = TelephonyManager.SIM_STATE_UNKNOWN;
        if (telephonyManager != null) {
            simState = telephonyManager.getSimState();
        }
        return (simState == TelephonyManager.SIM_STATE_READY);
    }

    public void unregisterScanReceiver() {
        if (!receiverRegistered || contextRef.get() == null) return;
        try {
            contextRef.get().unregisterReceiver(scanReceiver);
        } catch (Exception ignored) {
        }
        receiverRegistered = false;
    }

    public void startWifiScan() {
        long lastTimeMark = contextRef.get().getSharedPreferences("_vpon_wifi_last_check_time", Context.MODE_PRIVATE).
                getLong("_vpon_wifi_last_check_time", 0);
        AdLog.debug("VponNetwork", "lastTimeMark : " + lastTimeMark);

        if (!permissions.hasChangeWifiStatePermission() || !permissions.hasAccessWifiStatePermission()) {
            AdLog.debug("VponNetwork", "no permissions-CHANGE_WIFI_STATE");
            return;
        }

        int permission_level_coarse_location = permissions.getLocationPermissionLevel();

        if (permission_level_coarse_location < 1) {
            AdLog.debug("VponNetwork", "startScanNearbyWifi.no permission-ACCESS_COARSE_LOCATION");
            return;
        }

        // AndroidQ開始需要FINE LOCATION
        if (getApiLevel() >= Build.VERSION_CODES.Q && permission_level_coarse_location <= 2) {
            AdLog.debug("VponNetwork", "startScanNearbyWifi.no permission-ACCESS_FINE_LOCATION");
            return;
        }

        if ((System.currentTimeMillis() - lastTimeMark) >= 18000000L && !receiverRegistered) {
            // 上次掃描已經超過檢查的週期了，需重新開始掃描
            // 註冊廣播去觸發掃描
            contextRef.get().registerReceiver(scanReceiver, scanResultsFilter);
            // 執行掃描
            receiverRegistered = true;
            wifiManager.startScan();
        }
    }

    public final boolean isNewWifiEnv(List<HashMap<String, String>> regionalEnvWiFis) {
        if (prevWifiBssids.size() == 0) {
            cacheBssids(regionalEnvWiFis);
            return true;
        }

        int repeatBssidCount = 0;
        for (int i = 0; i < maxWifiCount && i < regionalEnvWiFis.size(); i++) {
            String bssid = regionalEnvWiFis.get(i).get("wifi_bssid");
            if (prevWifiBssids.contains(bssid)) {
                repeatBssidCount++;
            }
        }

        // 快取當前所有MAC address
        cacheBssids(regionalEnvWiFis);
        AdLog.debug("VponNetwork", "[wireless] mPrevWifiMacBuffer:" + prevWifiBssids.toString());
        return !(repeatBssidCount >= maxSharedWifiCount);
    }

    public final void cacheBssids(List<HashMap<String, String>> regionalEnvWiFis) {
        prevWifiBssids.clear();
        for (int i = 0; i < maxWifiCount && i < regionalEnvWiFis.size(); i++) {
            String bssid = regionalEnvWiFis.get(i).get("wifi_bssid");
            prevWifiBssids.add(bssid);
        }
    }

    public final String getOperatorByKey(String operatorName) {
        switch (operatorName) {
            case "_vpon_operator_sim":
                return telephonyManager.getSimOperator();
            case "_vpon_operator_network":
            default:
                return telephonyManager.getNetworkOperator();
        }
    }

    public final String extractMcc(String operatorString) {
        String operator = "";
        if (operatorString.length() > 3) {
            operator = operatorString.substring(0, 3);
        }
        return operator;
    }

    public final String extractMnc(String operatorString) {
        String operator = "";
        if (operatorString.length() > 3) {
            operator = operatorString.substring(3);
        }
        return operator;
    }

    public int getCellId() {
        int cellId = defaultCid;
        if (permissions.getLocationPermissionLevel() >= 2 && telephonyManager != null) {
                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                if (cellInfoList != null) {
                    for (CellInfo cellInfo : cellInfoList) {
                        if (cellInfo.isRegistered()) {
                            if (cellInfo instanceof CellInfoGsm) {
                                cellId = ((CellInfoGsm) cellInfo).getCellIdentity().getCid();
                                break;
                            } else if (cellInfo instanceof CellInfoCdma) {
                                cellId = ((CellInfoCdma) cellInfo).getCellIdentity().getBasestationId();
                                break;
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
                                cellId = ((CellInfoWcdma) cellInfo).getCellIdentity().getCid();
                                break;
                            } else if (cellInfo instanceof CellInfoLte) {
                                cellId = ((CellInfoLte) cellInfo).getCellIdentity().getCi();
                                break;
                            }
                        }
                    }
                }
        }
        return cellId;
    }

    /**
     * Returns the location area code of the registered cell: LAC for GSM, WCDMA and TD-SCDMA,
     * TAC for LTE and the base station id for CDMA. Below Android 8.0 GsmCellLocation is used.
     *
     * @return the area code, or -1 if unavailable
     */
    public int getCellLac() {
        int lac = defaultLac;
        if (permissions.getLocationPermissionLevel() >= 2 && telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                if (cellInfoList != null) {
                    for (CellInfo cellInfo : cellInfoList) {
                        if (cellInfo.isRegistered()) {
                            if (cellInfo instanceof CellInfoWcdma) {
                                AdLog.debug("VponNetwork", "cellInfo instanceof CellInfoWcdma");
                                lac = ((CellInfoWcdma) cellInfo).getCellIdentity().getLac();
                                break;
                            } else if (cellInfo instanceof CellInfoCdma) {
                                AdLog.debug("VponNetwork", "cellInfo instanceof CellInfoCdma");
                                lac = ((CellInfoCdma) cellInfo).getCellIdentity().getBasestationId();
                                break;
                            } else if (cellInfo instanceof CellInfoGsm) {
                                AdLog.debug("VponNetwork", "cellInfo instanceof CellInfoGsm");
                                lac = ((CellInfoGsm) cellInfo).getCellIdentity().getLac();
                                break;
                            } else if (cellInfo instanceof CellInfoLte) {
                                AdLog.debug("VponNetwork", "cellInfo instanceof CellInfoLte");
                                lac = ((CellInfoLte) cellInfo).getCellIdentity().getTac();
                                break;
                            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                                if (cellInfo instanceof CellInfoTdscdma) {
                                    AdLog.debug("VponNetwork", "cellInfo instanceof CellInfoTdscdma");
                                    lac = ((CellInfoTdscdma) cellInfo).getCellIdentity().getLac();
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                GsmCellLocation gsmCellLocation = (GsmCellLocation)telephonyManager.getCellLocation();
                return gsmCellLocation != null ? gsmCellLocation.getLac() : defaultLac;
            }
        }
        return lac;
    }
}
