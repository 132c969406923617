/*
 * Grants report access when a request carries an RSA signature that verifies against a public key
 * fetched by PrivilegeFilterManager. The signature covers the resource name, op, client time and
 * session user name. doFilter reduces the request to success, timeout or error. Success and
 * timeout map straight to votes, while an error falls back to the base filter's root and hyperlink
 * checks.
 */
package com.fr.privilege.filter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.filter.core.RSAUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * DigitalSign的权限控制过滤器
 * 在提供的URL下获取公钥，然后校验签名，如果校验成功则可以查看
 * 随系统启动而获取公钥，可以避免每次请求都要获取公钥
 * 如果公钥获取失败，会隔一段逐渐增大的时间重新获取一次
 * 
 * 
 */
public class DigitalSignPrivilegeFilter extends BasePrivilegeFilter {

	/*
	 * xml写入时候的对应元素
	 */
	private static final String XML_TAG = "PFKEYURL";
	
	/*
	 * 签名请求的有效时间，允许服务器和客户端的时间误差
	 */
	private static final long TIMEOUT_LONG = 1000L * 90L;
	
	/*
	 * 需要认证的字段
	 */
	private static final String[] CHECK_NAMES = {"reportlet", "reportlets",
				"chartlet",	"formlet", "resultlet"};
	
	/*
	 * 标志是否成功的常量
	 */
	private static final int SUCCESS = 1;

	/**
	 * Internal results of doFilter, translated into votes by filter.
	 */
	private static final int TIMEOUT = 0;

	private static final int ERROR = -1;
	
	/*
	 * digital signature的公钥获取的URL
	 */
	private String keyURL = null;

	/*
	 * 构造函数
	 */
	public DigitalSignPrivilegeFilter() {
	}

	/*
	 * 构造函数
	 */
	public DigitalSignPrivilegeFilter(String keyURL) {
		this.keyURL = keyURL;
	}
	
	/**
	 * 获取公钥URL
	 * @return 公钥URL
	 */
	public String getKeyURL() {
		return keyURL;
	}

	/**
	 * 设置公钥URL
	 * @param keyURL 公钥URL
	 */
	public void setKeyURL(String keyURL) {
		this.keyURL = keyURL;
	}

	/**
	 * Hands key loading to PrivilegeFilterManager, which schedules fetching while this is the
	 * active filter.
	 */
	public void init4Server(){
		PrivilegeFilterManager.init();		
	}
	
	/**
	 * 过滤，核心过滤器函数
	 * @param req http请求
	 * @return 权表配票结果
	 */
	public PrivilegeVote filter(HttpServletRequest req) {
		int result = this.doFilter(req);
		if(result == SUCCESS) {
			return PrivilegeVoteImpls.SUCCESS;
		}
		if(result == TIMEOUT) {
			return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
		}
		return super.filter(req);
	}
	
	/*
	 * 核心过滤器
	 */
	private int doFilter(HttpServletRequest req) {
		String resourceName = null;
		// Parameters are tried in CHECK_NAMES order, and the first non-blank one is the resource
		// name. A request naming none of them needs no signature and succeeds.
		for(int i = 0; i < CHECK_NAMES.length; i++) {
			resourceName = BaseUtils.getHTTPRequestParameter(req, CHECK_NAMES[i]);
			if(StringUtils.isNotBlank(resourceName)) {
				break;
			}
		}

		if (StringUtils.isBlank(resourceName)) {
			return SUCCESS;
		}
		// 获取签名串
		String signature = BaseUtils.getHTTPRequestParameter(req, "fr_dsigninfo");
		if (StringUtils.isBlank(signature)) {
			return ERROR;
		}
		// 获取当前请求时间
		String currentTime = BaseUtils.getHTTPRequestParameter(req, "fr_dscurrenttime");
		if (StringUtils.isBlank(currentTime)) {
			return ERROR;
		}
		try{
			long currentL = Long.parseLong(currentTime);
			// The client time must lie within 90 seconds of the server clock in either direction.
			// A non-numeric time is logged and treated as an error rather than a timeout.
			if(Math.abs(System.currentTimeMillis() - currentL) > TIMEOUT_LONG) {
				return TIMEOUT;
			}
		} catch(Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return ERROR;
		}
		
		HttpSession session = req.getSession(false);
		String userName = null;
		if (session != null) {
	    	userName = (String)session.getAttribute("fr_username");
	    }
		
		// 将资源名、操作、时间和用户名组合后校验签名
		String op = BaseUtils.getHTTPRequestParameter(req, "op");
		// Optional parts are left out together with their separator. Example: resource demo.cpt,
		// op write, time 123456 and user u1 give demo.cpt&write&123456&u1; with no op and no
		// session user it is demo.cpt&123456. The signer must build the same string.
		String src = resourceName + (op == null ? "" : ("&" + op)) + "&" + currentTime + (userName == null ? "" : ("&" + userName));
		byte[] srcByte = null;
		try{
			// The string is encoded as ISO-8859-1 before verification, so the signer must encode
			// it the same way.
			srcByte = src.getBytes("ISO-8859-1");
		} catch(UnsupportedEncodingException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return ERROR;
		}
		byte[] signatureByte = RSAUtils.hexStringToBytes(signature);
		boolean verify = PrivilegeFilterManager.verify(srcByte, signatureByte);
		return verify ? SUCCESS : ERROR;
	}

	/**
	 * 读取
	 * @param reader xml读取器
	 */
	public void readXML(XMLableReader reader) {
		// Only the PFKEYURL child sets the key URL; other nodes are ignored.
		if (reader.isChildNode() && DigitalSignPrivilegeFilter.XML_TAG.equals(reader.getTagName())) {
			this.keyURL = reader.getElementValue();
		}
	}

	/**
	 * 写入xml
	 * @param writer xml写入器
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if(this.keyURL != null) {
			writer.startTAG(DigitalSignPrivilegeFilter.XML_TAG).textNode(this.keyURL).end();
		}
	}

	/**
	 * 克隆
	 * @return Object 返回对象克隆
	 * @throws CloneNotSupportedException 如果未实现Cloneable则抛出该异常
	 */
	public Object clone() throws CloneNotSupportedException {
		DigitalSignPrivilegeFilter dpf = (DigitalSignPrivilegeFilter) super
				.clone();
		dpf.keyURL = this.keyURL;

		return dpf;
	}

    /**
     * 获取ID
     * @return ID值
     */
    public int getID(){
        return 2;
    }

	

}
