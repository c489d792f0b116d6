package com.zallevan.client.utils.upload;

/** Base of the uploader. */
public class BaseUploader {
}
