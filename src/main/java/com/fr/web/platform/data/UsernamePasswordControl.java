package com.fr.web.platform.data;

/**
 * 数据集：用户名密码控制
 */
public class UsernamePasswordControl extends AbstractPlatformData {
}
