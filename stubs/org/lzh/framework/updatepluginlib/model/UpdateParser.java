/* Stand-in for UpdatePlugin's parser of the version file (the library is not served by Maven Central). */
package org.lzh.framework.updatepluginlib.model;

public interface UpdateParser {
    Update parse(String httpResponse) throws Exception;
}
