/* Stand-in for xUtils' MultipartEntity: a multipart/form-data HttpEntity for Apache HttpClient, handing on to httpmime's MultipartEntity (addPart). */
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
