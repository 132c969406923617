/*
 * Supplies a ready-made vote that always denies access to the platform. Its action stores the
 * requested URL in the session under "originalURL", then sends the user to the platform sign-in
 * page.
 */
package com.fr.fs.privilege.base;

import com.fr.base.TemplateUtils;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.ui.LoginUI;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 管理平台权限错误投票者
 *
 */
public class FSPrivilegeVote {
    public final static PrivilegeVote FS_AUTH_ERROR = new PrivilegeVote(){
        /**
         * 权限验证不通过
         * @return 总是返回false.
         */
        public boolean isPermitted() {
            return false;
        }

        /**
         * 记录原始地址并重定向到登录页面.
         *
         * @param request 请求
         * @param response 响应
         * @throws Exception  异常
         */
        public void action(HttpServletRequest request,
                           HttpServletResponse response) throws Exception {
            // getSession(true) creates a session when none exists, so the URL is stored even on a
            // first request.
            request.getSession(true).setAttribute("originalURL", WebUtils.getOriginalURL(request));
            jumpToLoginPage(request, response);
        }

        /**
         * 返回字符串表现形式
         *
         * @return 字符串表示
         */
        public String toString() {
            return "VOTE:FS_AUTH_ERROR";
        }
    };

    /**
     * 跳转到公共的登陆页面
     */
    private static void jumpToLoginPage(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // The anonymous LoginUI only supplies the target URL; redirect2LoginUI performs the
        // redirect to it.
        new LoginUI(){
            private static final long serialVersionUID = 1L;

            @Override
            public String createURL(HttpServletRequest request,
                                    HttpServletResponse response) throws Exception {
                // TemplateUtils.render fills in the ${servletURL} placeholder. The millisecond
                // timestamp in "_" makes each sign-in URL different.
                return TemplateUtils.render(
                        "${servletURL}?op=fs_load&cmd=fs_signin&_="
                                + System.currentTimeMillis());
            }
        }.redirect2LoginUI(request, response);
    }
}
