/*
 * Fills the ${storeId} and ${clusterId} placeholders of a SQL template in one pass; for example,
 * ${clusterId}artixcs${storeId} with id 42 and a null clusterId becomes artixcs42.
 */
package su.obvaza.migration.impl;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TemplateStringUtils {

    private static final Logger log = LoggerFactory.getLogger(TemplateStringUtils.class);

    private TemplateStringUtils() {
    }

    public static String modifyString(String string, String id, String clusterId) {
        log.trace("id={}. Base string ={}", id, string);
        // A null clusterId becomes empty, so the name falls back to prefix plus store id.
        String verifyClusterId = null==clusterId?"":clusterId;
        String result = StringUtils.replaceEach(string, new String[]{"${storeId}", "${clusterId}"}, new String[]{id, verifyClusterId});
        log.trace("modifier={}. Modified  string ={}", id, result);
        return result;
    }

}
