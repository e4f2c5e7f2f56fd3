/*
 * Wraps the system WifiManager to switch Wi-Fi on or off and report on the current connection. IP,
 * gateway and mask query DHCP data on every call, while MAC, SSID, network id and the info string
 * read a WifiInfo snapshot taken in the constructor and refreshed only when getWifiInfo is called
 * again.
 */
package dorlarex.demo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class WifiAdmin {
	private WifiManager mWifiManager = null;
	private WifiInfo mWifiInfo = null;
	
	public WifiAdmin(Context context) {
		// take an instance of WifiManager
		mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		getWifiInfo();
	}
	
	// get WifiInfo
	public void getWifiInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
	}
	
	
	public void OpenWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}
	
	public void CloseWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}
	
	public String GetIPAddress() {
		// Formatter turns the int address into dotted text such as 192.168.1.5.
		String ip = Formatter.formatIpAddress(mWifiManager.getDhcpInfo().ipAddress);
		return ip;
	}
	
	public String GetGateway() {
		String gateway = Formatter.formatIpAddress(mWifiManager.getDhcpInfo().gateway);
		return gateway;
	}
	
	public String GetMask() {
		String mask = Formatter.formatIpAddress(mWifiManager.getDhcpInfo().netmask);
		return mask;
	}
	
	public String GetMacAddress() {
		// Returns the text "NULL", not null, when no snapshot exists.
		return mWifiInfo == null ? "NULL" : mWifiInfo.getMacAddress();
	}
	
	public String GetSSID() {
		String strSSID = "NULL";
		if (mWifiInfo != null) {
			strSSID = mWifiInfo.getSSID();
			// Drops the first and last characters when the name starts with a quote, so
			// "\"Office\"" becomes Office.
			if (strSSID.startsWith("\"")) {
				strSSID = strSSID.substring(1, strSSID.length()-1);
			}
		}
		return strSSID;
	}
	
	public int GetNetworkId() {
		return mWifiInfo == null ? 0 : mWifiInfo.getNetworkId();
	}
	
	public String GetWifiInfo() {
		return mWifiInfo == null ? "NULL" : mWifiInfo.toString();
	}
}
