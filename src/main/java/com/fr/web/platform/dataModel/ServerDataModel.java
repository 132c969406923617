package com.fr.web.platform.dataModel;

/**
 * 服务器配置的数据model: 服务器的基本, 缓存, 邮件, 打印等配置和运行信息.
 */
public abstract class ServerDataModel extends AbstractPlatformDataModel {
}
