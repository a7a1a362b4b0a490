/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanvedor.video.status.downloader;

public class RequestInterface {
}
