/*
 * Builds small Spring contexts with EncryptPropertyPlaceholderConfigurer as the only configurer.
 * It checks that an encrypted property reaches its bean decrypted and that a value which cannot be
 * decrypted stops the refresh. It also checks how file properties merge with BaseEnvironment's
 * shared Properties. Each bean is a String built from one placeholder, so its value is the
 * resolved property.
 */
package cpcn.institution.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.support.GenericApplicationContext;

public class EncryptPropertyPlaceholderConfigurerTest {

    /**
     * "db-secret" encrypted with DESede/ECB/PKCS5Padding under SecurityUtils' key, in Base64.
     */
    private static final String ENCRYPTED_SECRET = "tC5XSGhleaVqERMdEtpxDA==";

    @After
    public void clearBaseEnvironment() {
        // The shared Properties are static, so clearing them keeps one test's merge from leaking
        // into the next.
        BaseEnvironment.setProperties(null);
    }

    /**
     * A context whose configurer reads fileProperties and whose beans are Strings named after the
     * placeholders they resolve.
     */
    private static GenericApplicationContext refresh(Properties fileProperties, String... keys) {
        GenericApplicationContext context = new GenericApplicationContext();
        // As a bean factory post-processor the configurer runs during refresh, before the String
        // beans are created, so their placeholders are already resolved.
        context.registerBeanDefinition("configurer", BeanDefinitionBuilder
                .genericBeanDefinition(EncryptPropertyPlaceholderConfigurer.class)
                .addPropertyValue("properties", fileProperties).getBeanDefinition());
        for (String key : keys) {
            // The bean name is the property key and its only constructor argument is "${key}".
            context.registerBeanDefinition(key, BeanDefinitionBuilder.genericBeanDefinition(String.class)
                    .addConstructorArgValue("${" + key + "}").getBeanDefinition());
        }
        context.refresh();
        return context;
    }

    @Test
    public void encryptedPasswordReachesBeanDecrypted() {
        Properties file = new Properties();
        file.setProperty("db.password", ENCRYPTED_SECRET);
        file.setProperty("db.url", "jdbc:plain");
        GenericApplicationContext context = refresh(file, "db.password", "db.url");
        assertEquals("db-secret", context.getBean("db.password"));
        // db.password is decrypted while db.url passes through unchanged, so the choice to decrypt
        // rests on the key, not the value.
        assertEquals("jdbc:plain", context.getBean("db.url"));

        file.setProperty("db.password", "not-encrypted");
        // A value that does not decrypt fails during refresh, and Spring reports it as
        // ApplicationContextException; refresh builds a fresh context each time.
        assertThrows(ApplicationContextException.class, () -> refresh(file, "db.password"));
    }

    @Test
    public void fileKeysWinSharedValuesFillGapsAndNewKeysAreShared() {
        Properties shared = new Properties();
        shared.setProperty("db.url", "jdbc:shared");
        shared.setProperty("app.name", "shared-app");
        BaseEnvironment.setProperties(shared);
        Properties file = new Properties();
        file.setProperty("db.url", "jdbc:file");
        // db.username is no bean's placeholder, yet it still gets merged and decrypted below.
        file.setProperty("db.username", ENCRYPTED_SECRET);

        GenericApplicationContext context = refresh(file, "db.url", "app.name");
        // Where both sides define a key, the file's value reaches the bean, and app.name, absent
        // from the file, is filled from the shared set.
        assertEquals("jdbc:file", context.getBean("db.url"));
        assertEquals("shared-app", context.getBean("app.name"));
        // The merge leaves existing shared values alone, and a key only the file has is added to
        // the shared set already decrypted.
        assertEquals("jdbc:shared", BaseEnvironment.getProperties().getProperty("db.url"));
        assertEquals("db-secret", BaseEnvironment.getProperties().getProperty("db.username"));
    }
}
