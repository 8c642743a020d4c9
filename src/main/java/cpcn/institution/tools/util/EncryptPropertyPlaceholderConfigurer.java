/*
 * A Spring placeholder configurer that decrypts selected property values before placeholders are
 * resolved and merges them with the properties held in BaseEnvironment. Decryption runs first,
 * then keys missing on either side are copied across, so each side keeps its own value for keys it
 * already had. The merged set then goes through standard PropertyPlaceholderConfigurer processing.
 */
package cpcn.institution.tools.util;

import java.util.Map;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ApplicationContextException;

/**
 * 加密properties配置文件时用本类处理
 */
public class EncryptPropertyPlaceholderConfigurer extends
        PropertyPlaceholderConfigurer {

    private static final String ERRORMSG = "EncryptPropertyPlaceholderConfigurer初始化属性错误";

    @Override
    protected void processProperties(
            ConfigurableListableBeanFactory beanFactory, Properties props)
            throws BeansException {

        try {
            String key;
            String value;
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                key = (String) entry.getKey();

                // A value is 3DES-decrypted when its key ends in ".encrypt" or contains "username"
                // or "password" anywhere, so "db.password" and "a.username.b" both qualify.
                // Setting a value for an existing key does not change the key set during
                // iteration.
                if (key.endsWith(".encrypt")
                        || key.indexOf("username") >= 0
                        || key.indexOf("password") >= 0) {
                    value = SecurityUtils.DES3_Decrypt((String) entry.getValue());
                    props.setProperty(key, value);
                }
            }
            // When BaseEnvironment holds no properties the whole merge is skipped, so nothing is
            // published back to it either.
            if (BaseEnvironment.getProperties() != null && !BaseEnvironment.getProperties().isEmpty()) {
                for (Map.Entry<Object, Object> entry : BaseEnvironment.getProperties().entrySet()) {
                    if (!props.containsKey(entry.getKey())) {
                        props.put(entry.getKey(), entry.getValue());
                    }
                }
                // After the first loop props holds every BaseEnvironment key, so this pass adds
                // only this file's own keys, already decrypted, that BaseEnvironment lacked.
                for (Map.Entry<Object, Object> entry : props.entrySet()) {
                    if (!BaseEnvironment.getProperties().containsKey(entry.getKey())) {
                        BaseEnvironment.addProperties((String) entry.getKey(), entry.getValue());
                    }
                }
            }
            super.processProperties(beanFactory, props);
        } catch (BeansException e) {
            // Spring's own exceptions propagate unchanged. Anything else, such as a decryption
            // failure or a non-String key cast, is wrapped so that context startup fails with
            // ERRORMSG.
            throw e;
        } catch (Exception e) {
            throw new ApplicationContextException(ERRORMSG, e);
        }

    }

}
