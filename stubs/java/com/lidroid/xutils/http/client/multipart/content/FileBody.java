/* Stand-in for xUtils' FileBody: a file part of a MultipartEntity, handing on to httpmime's FileBody. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file) {
        super(file);
    }
}
