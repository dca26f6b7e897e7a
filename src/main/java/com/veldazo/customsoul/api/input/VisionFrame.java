/*
 * Immutable encoded image frame whose byte array is copied in and out, with size and dimension
 * limits checked at construction.
 */
package com.veldazo.customsoul.api.input;

/**
 * Encoded screen/camera frame, defensively copied so it is safe to keep across asynchronous calls.
 */
public record VisionFrame(byte[] encodedImage, String mediaType, int width, int height) {
    public VisionFrame {
        encodedImage = encodedImage == null ? new byte[0] : encodedImage.clone();
        mediaType = mediaType == null ? "image/jpeg" : mediaType;
        // 8,388,608 bytes is 8 MiB; an empty array from null input passes, but width and height
        // must still be 1 to 8192.
        if (encodedImage.length > 8_388_608) {
            throw new IllegalArgumentException("Vision frame is too large");
        }
        if (width <= 0 || height <= 0 || width > 8192 || height > 8192) {
            throw new IllegalArgumentException("Vision frame dimensions are invalid");
        }
    }

    @Override
    public byte[] encodedImage() {
        return encodedImage.clone();
    }
}
