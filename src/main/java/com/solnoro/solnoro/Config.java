/*
 * Shared upload address and upload directory name, held as constants.
 */
package com.solnoro.solnoro;

public class Config {
    public static final String FILE_UPLOAD_URL = "http://files.upload.example/uploadFile/";
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
}
