/*
 * Serves the fr_remote_design operation as a dispatcher. Each request's cmd parameter selects one
 * command handler from a fixed table. Every handler receives the same static user registry and the
 * same lock object, so sign-in state and file locks are shared by all requests in this class
 * loader. Handler failures are wrapped as RemoteDesignException, then logged and returned to the
 * client as text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计服务
 */
public final class RemoteDesignService extends NoSessionIDOPService {
	/**
	 * This charset is used for the writer that sends error text back to the client.
	 */
	public static final String REMOTE_DESIGN_ENCODE = "UTF-8";
	
	/**
	 * A single registry holding user ids, names and file lock owners, shared by every handler.
	 */
	private final static UserEnv users = new UserEnv();
	/**
	 * The monitor that handlers synchronize on when they read or change lock ownership or save
	 * files.
	 */
	private final static Object FILE_LOCK = new Object();
	
	/**
	 * Handlers are searched in this order, and the first one whose command name matches handles
	 * the request.
	 */
	private static ActionCMD4RemoteDesign[] actions = new ActionCMD4RemoteDesign[] {
		//测试服务器连接
		new RemoteTestServerConnectionAction(),
		//登陆
		new RemoteDesignSignInAction(),
		//登出
		new RemoteDesignSignOutAction(),
		// 心跳
		new RemoteDesignHeartBeatAction(),
		// '打开文件'
		new RemoteDesignOpenFileAction(), 
		//关闭模板
		new RemoteDesignCloseTemplateAction(),
		// '保存模板'
		new RemoteDesignSaveTemplateAction(),
		// 加锁
		new RemoteDesignGetLockAction(), 
		// 释放锁
		new RemoteDesignReleaseLockAction(), 
		// '打开资源'
		new RemoteDesignOpenResourceAction(), 
		// 保存资源
		new RemoteDesignSaveResourceAction(),
		// 报表是否存在
		new RemoteDesignIsReportExistAction(), 
		// 新建文件夹
		new RemoteDesignCreateFolderAction(),
		// 新建文件
		new RemoteDesignCreateFileAction(), 
		// 文件存在
		new RemoteDesignFileExistsAction(), 
		// 得到用户的写权限表
		new RemoteWritePrivilegeMapAction(),
		//测试数据库
        new RemoteDesignTestDataConnectionAction(),
        //通过连接得到数据库表信息
        new RemoteDesignGetSQLTableAction(),
        //通过连接和表名得到表结构信息
        new RemoteDesignGetSchemaAction(),
        //通过SQL数据集得到表参数
        new RemoteDesignGetTableParaAction(),
        //预览数据集数据
        new RemoteDesignPreviewTableDataActioin(),
        //执行远程报表操作
        new RemoteDesignExcuteReportActiion(),
        //通过SQL数据集得到所有的column信息
        new RemoteDesignGetColumnsAction(),
        //列出文件
        new RemoteDesignListFileAction(),
        //存储过程操作
        new RemoteDesignGetStoreProcedureTextAction(),
        new RemoteDesignGetStoreProcedureParametersAction(),
        new RemoteDesignGetStoreProcedureColumnsAction(),
        new RemoteDesignGetNameStoreProcedureColumnsAction(),
        //远程设计得到是否为ORACLE数据库
        new RemoteDesignGetIsOracleAction(),
        new RemoteDesignGetDesignerVersionAction()
	};
	
	public String actionOP() {
		return "fr_remote_design";
	}

	public void process(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		// Without the remote design edition feature, every command is refused before any dispatch.
		if (!VT4FR.REMOTE_DESIGN.support()) {
			throw new RegistEditionException(VT4FR.REMOTE_DESIGN);
		}
		
		try {
			_dealWithRequest(req, res);
		} catch (RemoteDesignException e) {
			// The client receives the error prefix followed by the message, for example
			// "___FR_RUNTIME_ERROR_PREFIX___design_save_report error".
			FRContext.getLogger().error(e.getMessage(), e);
			PrintWriter pw = WebUtils.createPrintWriter(res, REMOTE_DESIGN_ENCODE);
			pw.print("___FR_RUNTIME_ERROR_PREFIX___" + e.getMessage());
			pw.flush();
			pw.close();
		}
		
	}
	
	/**
	 * Matches cmd case-insensitively, so "R_SIGN_IN" selects the r_sign_in handler. If no handler
	 * matches, the method returns without writing anything.
	 */
	private static void _dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws RemoteDesignException{
    	String cmdName = WebUtils.getHTTPRequestParameter(req, "cmd");
    	try {
	    	for (int i = 0; i < actions.length; i++) {
	    		if(actions[i].getCMD().equalsIgnoreCase(cmdName)) {
	    			actions[i].actionCMD4User(req, res, users, FILE_LOCK);
	    			return;
	    		}
	    	}
    	}catch (Exception e) {
    		// Any handler exception, including an invalid-user RemoteDesignException, is rewrapped
    		// with the command name as its message.
    		e.printStackTrace();
    		throw new RemoteDesignException(cmdName + " error", e);
    	}
	}			

}
