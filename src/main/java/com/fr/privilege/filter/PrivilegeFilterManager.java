/*
 * Keeps the single public key used to check digital-sign requests, loading it over HTTP from the
 * active DigitalSignPrivilegeFilter's key URL. init starts a retry loop that schedules fetches
 * with growing delays until a key is held or the active filter changes. verify fetches on demand
 * when no key is cached. Both fetch paths synchronise on the class, so a key is stored once and
 * then reused for every check.
 */
package com.fr.privilege.filter;

import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.core.RSAUtils;
import com.fr.stable.StringUtils;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 用来管理DigitalSignPrivilegeFilter的公钥，保证在没有得到公钥的
 * 时候可以在下次定时获取公钥
 * 
 * 
 */
public class PrivilegeFilterManager {

	public static HashMap remoteWebPreview = new HashMap();
	
	/*
	 * 定时器，用于公钥获取失败时重新获取
	 */
	public static Timer PRIVILEGE_FILTER_TIMER = null;
	
	/*
	 * 默认超时时间
	 */
	public static int TIME_OUT = 2000;
	
	/*
	 * 从url中下载的公钥
	 */
	private static PublicKey publicKey = null;
	
	/*
	 * 尝试公钥获取的次数
	 */
	private static int toGetKeyCount = 0;
	
	/**
	 * 构造函数
	 */
	public PrivilegeFilterManager() {

	}

	/**
	 * 初始化
	 */
	public static void init() {
		if(PrivilegeManager.getInstance().getPrivilegeFilter() instanceof DigitalSignPrivilegeFilter){
			PrivilegeFilterManager.toGetPublicKey(false);
		}
	}

	/**
	 * Each call raises the shared attempt count and, while the key is missing, schedules the next
	 * call after count squared times TIME_OUT. From init the first fetch is deferred: count 1
	 * waits 2000 ms, the retry fetches and, on failure, count 2 waits 8000 ms, then 18000 ms.
	 */
	private static synchronized void toGetPublicKey(boolean isImmediately) {
		toGetKeyCount++;
		if(isImmediately) {
			try {
				PrivilegeFilterManager.getPublicKey();
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage());
			}
		}
		// Retrying stops as soon as another filter type is active, even without a key.
		if(!(PrivilegeManager.getInstance().getPrivilegeFilter() instanceof DigitalSignPrivilegeFilter)) {
			return;
		}
		if(publicKey == null) {
			PRIVILEGE_FILTER_TIMER = new java.util.Timer();
			PRIVILEGE_FILTER_TIMER.schedule(new TimerTask(){
				public void run() {
					PrivilegeFilterManager.toGetPublicKey(true);
				}
			}, toGetKeyCount * toGetKeyCount * TIME_OUT);
		}
	}

	/*
	 * 获取公钥
	 */
	public static synchronized void getPublicKey() throws Exception {
		// A cached key is kept; no request is made once one has been loaded.
		if(publicKey != null) {
			return;
		}
		PrivilegeFilter pf;
		if((pf = PrivilegeManager.getInstance().getPrivilegeFilter()) instanceof DigitalSignPrivilegeFilter) {
			String getPublicKeyURL = ((DigitalSignPrivilegeFilter) pf).getKeyURL();
			if(StringUtils.isBlank(getPublicKeyURL)) {
				throw new Exception("Get PublicKey Url is blank");
			}
			PostMethod postMethod = new PostMethod(getPublicKeyURL);
			int statusCode = -1;
			HttpClient httpClient = new HttpClient();
			 /* 设置超时时长 */
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIME_OUT);
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIME_OUT);
			try {
		        statusCode = httpClient.executeMethod(postMethod);
			} catch(Exception e) {
				throw new Exception("Get PublicKey method failed, error info is "
						+ e.getMessage());
			}
			if(statusCode == 200) {
				try{
					String keyStr = postMethod.getResponseBodyAsString();
					if(StringUtils.isBlank(keyStr)) {
						throw new Exception("Get PublicKey failed, response is " + keyStr);
					}
					// The body must be exactly two decimal numbers joined by &, the RSA modulus
					// then the exponent; any other shape fails with an exception.
					String[] results = keyStr.split("&");
					if(results == null || results.length != 2) {
						throw new Exception("Get PublicKey failed, response style is wrong");
					}
					BigInteger modulus = null, exponent = null;
					try{
						modulus = new BigInteger(results[0]);
						exponent = new BigInteger(results[1]);
					} catch(Exception e) {
						throw new Exception("Generate PublicKey failed, response style is wrong, modulus str is "
								+ results[0] + ", exponent str is " + results[1]);
					}
					PrivilegeFilterManager.publicKey = RSAUtils.generateRSAPublicKey(modulus, exponent);
					if(publicKey != null) {
						FRContext.getLogger().infoWithServerLevel("Get PF KEY Successfully!");
					}
				} finally {
					// Releases the connection whether or not the key could be built from the body.
					postMethod.releaseConnection();
				}
			} else {
				throw new Exception("Get PublicKey method failed, status is : " + statusCode);
			}
		} else {
			throw new Exception("No DigitalSign Settings Info exists!");
		}
	}


	/**
	 * 校验
	 * @param src 源数据
	 * @param signature 签名串
	 * @return 校验成功则返回true 否则false
	 */
	public static boolean verify(byte[] src, byte[] signature) {
		// Fetches on demand when no key is cached yet. Any fetch or verification failure is logged
		// and reported as false, never thrown.
		if (publicKey == null) {
			try {
				PrivilegeFilterManager.getPublicKey();
			} catch (Exception pe) {
				FRContext.getLogger().error(pe.getMessage());
				return false;
			}
		}
		if (publicKey == null) {
			FRContext.getLogger().error("No publicKey exists, verify failed.");
			return false;
		}
		try {
			return RSAUtils.verify(src, signature, publicKey);
		} catch (Exception e) {
			FRContext.getLogger().error("Privilege Filter Verify Failed " + e.getMessage(), e);
			return false;
		}
	}

}
