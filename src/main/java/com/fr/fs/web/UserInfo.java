/*
 * Holds one user's login name, password and remember flag and moves them between the fields and
 * browser cookies. analysisCookies, which the request constructor also runs, fills the fields from
 * request cookies. dealBrowserCookies writes them back for fourteen days when remember is set, and
 * otherwise calls removeCookies. The password is Base64-encoded with two random characters in
 * front, and analysisCookies strips those two again, so both methods must keep the same prefix
 * length.
 */
package com.fr.fs.web;

import com.fr.base.Base64;
import com.fr.fs.web.service.FSLoadLoginAction;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;

import java.io.Serializable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户信息.
 * <p>对应每个用户的登录名、密码、缓存情况等</p>
 */
public class UserInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;

    //用户名
    private String userName = null;

    //密码
	private String password = null;
    
    //是否记住用户
	private boolean remember = false;
    
	//cookie的生命周期  14天(单位:秒)
	private int cookieLife = 2 * 7 * 24 * 60 * 60; 
	
    public UserInfo(){
        
    }

    public UserInfo(HttpServletRequest request) throws Exception {
        analysisCookies(request);        
    }

    public UserInfo(String userName, String password, boolean remember){
        this.userName = userName;
        this.password = password;
        this.remember = remember;
    }
    
    /**
     * 解析cookie信息
     * @param request  HttpServletRequest
     * @return  Return cookie信息是否正确的判断值
     * @throws Exception 解析cookie信息时如果失败
     */
    public boolean analysisCookies(HttpServletRequest request) throws Exception {
    	Cookie[] cookies = request.getCookies();
        // With fewer than three cookies of any name, parsing stops at once with false and the
        // fields stay as they were.
        if (cookies == null || cookies.length < 3) {
            return false;
        }
        // Names match without regard to case, and a later cookie with the same name overwrites an
        // earlier one.
        for (int i = 0, len = cookies.length; i < len; i ++) {
        	String cookieName = cookies[i].getName();
            if (cookieName.equalsIgnoreCase(FSLoadLoginAction.USERNAME)) {
                userName = CodeUtils.cjkDecode(cookies[i].getValue());
            } else if(cookieName.equalsIgnoreCase(FSLoadLoginAction.PASSWORD)){
            	String pwdStr = cookies[i].getValue();
                // If the decoded value is shorter than two characters, substring throws and the
                // catch takes over; null or empty values are kept as they are.
                try {
                    //去掉base64解码后开头的两位随机数
                	password = StringUtils.isEmpty(pwdStr) ? pwdStr : new String(Base64.decode(pwdStr)).substring(2);
                } catch (Exception e) {
                    //无法解析时直接使用原值
                	password = pwdStr;
                }  
            } else if (cookieName.equalsIgnoreCase(FSLoadLoginAction.REMEMBER)) {
                // Only the text true, in any case, yields true.
                remember = Boolean.valueOf(cookies[i].getValue());
            }
        }
        // The result also counts values set before the call, because fields with no matching
        // cookie are not cleared.
        return !StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password);
    }
    
    /**
     * 处理浏览器端保存个人信息cookie
     * @param response HttpServletResponse
     * @throws Exception 处理cookie信息时如果失败
     */
    public void dealBrowserCookies(HttpServletResponse response) throws Exception {
    	Cookie[] cookies = new Cookie[3];
    	cookies[0] = new Cookie(FSLoadLoginAction.USERNAME, CodeUtils.cjkEncode(userName));
        // Math.random() prints as 0.xxxx, so substring(2, 4) takes the first two digits: 0.4731
        // with password abc gives 47abc, which is then Base64-encoded.
        cookies[1] = new Cookie(FSLoadLoginAction.PASSWORD, Base64.encode(new StringBuffer(String.valueOf(Math.random()).substring(2, 4)).append(password).toString().getBytes()));
        cookies[2] = new Cookie(FSLoadLoginAction.REMEMBER, Boolean.valueOf(remember).toString());
        
        // When remember is false, none of the three cookies built above is sent; only the password
        // and remember cookies are overwritten, and the username cookie stays.
        if (!remember){
        	removeCookies(response);
        	return;
        }
        
        int cookieLife = this.cookieLife; 
        for(int i = 0; i < cookies.length; i ++){   		
        	// 14 days is 2*7*24*60*60 = 1209600 seconds.
        	cookies[i].setMaxAge(cookieLife);
        	response.addCookie(cookies[i]);
        }
    	
    }
    
    /**
     * A max age of -1 turns both into browser-session cookies holding an empty password and false,
     * so a later analysisCookies returns false.
     */
    public void removeCookies(HttpServletResponse response){
    	Cookie[] cookies = new Cookie[2];
        cookies[0] = new Cookie(FSLoadLoginAction.PASSWORD, "");
        cookies[1] = new Cookie(FSLoadLoginAction.REMEMBER, "false");
        for(int i = 0; i < cookies.length; i ++){
        	cookies[i].setMaxAge(-1);
        	response.addCookie(cookies[i]);
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public void setRemember(boolean remember) {
        this.remember = remember; 
    }
}
