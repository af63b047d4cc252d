/*
 * Gives controllers a lookup for localized messages.
 */
package net.calnovex.transfer.action;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * 控制器基类
 */
public abstract class BaseAction {

    /**
     * 读取资源文件messages中的提示信息，{0}…依次替换为args
     */
    protected String getResString(String key, String... args) {
        // A key missing from the bundle throws MissingResourceException.
        return MessageFormat.format(ResourceBundle.getBundle("messages").getString(key), (Object[]) args);
    }
}
