/*
 * Converts strings to and from a compact text form. compress deflates the UTF-8 bytes and
 * Base64-encodes the result; decompress reverses those steps. Both return null for null input and
 * wrap encoding or format failures in AnalyticsServiceException. ConnectorService uses compress on
 * outgoing requests and decompress on replies flagged as compressed.
 */
package com.hp.wcm.wcmservice.connector;

import com.hp.wcm.wcmservice.service.analytics.AnalyticsServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CompressionUtil {
	private static Log logger = LogFactory.getLog(CompressionUtil.class);

	/**
	 * Private constructor: the class offers only static methods.
	 */
	private CompressionUtil() {

	}

	public static String compress(String inputxml) throws AnalyticsServiceException {
		String compressedResponse = null;
		byte[] input = null;
		ByteArrayOutputStream bos = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Compress :: inputxml :: " + inputxml);
			}

			// Null passes through as null. An empty string still goes through deflate and Base64
			// and gives a non-empty result.
			if (inputxml == null) {
				return null;
			}

			input = inputxml.getBytes("UTF-8");

			// Compressor with highest level of compression
			Deflater compressor = new Deflater();
			compressor.setLevel(Deflater.BEST_COMPRESSION);

			// Give the compressor the data to compress
			compressor.setStrategy(Deflater.DEFAULT_STRATEGY);
			compressor.setInput(input);
			// finish() marks the input as complete, which lets the loop below end once finished()
			// reports that all output has been flushed.
			compressor.finish();

			bos = new ByteArrayOutputStream(input.length);

			// Compress the data
			byte[] buf = new byte[1024];
			// Output is drained 1024 bytes at a time, so 3000 compressed bytes need at least three
			// passes (1024, 1024, 952).
			while (!compressor.finished()) {
				int count = compressor.deflate(buf);
				bos.write(buf, 0, count);
			}

			// Get the compressed data
			byte[] compressedData = bos.toByteArray();
			Base64 base64 = new Base64();
			// Base64 output is ASCII, so turning it into a String as UTF-8 loses nothing.
			compressedResponse = new String(base64.encode(compressedData), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			logger.error(e.getLocalizedMessage());

			throw new AnalyticsServiceException(e);
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				logger.error(e.getLocalizedMessage());
				throw new AnalyticsServiceException(e);
			}
		}
		return compressedResponse;
	}

	public static String decompress(String inputxml) throws AnalyticsServiceException {
		String decompressedStr = null;
		byte[] compressedData = null;
		Base64 base64 = new Base64();
		ByteArrayOutputStream bos = null;
		try {

			if (logger.isDebugEnabled()) {
				logger.debug("Compress :: inputxml :: " + inputxml);
			}

			if (inputxml == null) {
				return null;
			}
			// The input must be Base64 text such as compress produces. The decoded bytes are
			// handed to the inflater in a single setInput call.
			compressedData = base64.decode(inputxml.getBytes("UTF-8"));

			// Create an expandable byte array to hold the decompressed data
			Inflater decompressor = new Inflater();
			decompressor.setInput(compressedData);
			bos = new ByteArrayOutputStream(compressedData.length);

			// Decompress the data
			byte[] buf = new byte[1024];
			// Corrupt or truncated input, or input that needs a preset dictionary, ends the
			// loop with an error.
			while (!decompressor.finished()) {
				try {
					int count = decompressor.inflate(buf);
					// A pass that yields zero bytes while unfinished and waiting for more input or
					// a dictionary can never progress. It becomes an IOException instead of
					// looping forever, and DataFormatException from corrupt data is wrapped the
					// same way.
					if (count == 0 && !decompressor.finished() && (decompressor.needsInput() || decompressor.needsDictionary())) {
						throw new IOException("Incomplete compressed data");
					}
					bos.write(buf, 0, count);
				} catch (DataFormatException e) {
					throw new IOException(e);
				}
			}

			byte[] decompressedData = bos.toByteArray();
			// Decoded as UTF-8, matching the encoding used by compress.
			decompressedStr = new String(decompressedData, "UTF-8");

		} catch (IOException e) {
			// UnsupportedEncodingException is also an IOException, so each failure here surfaces
			// as AnalyticsServiceException.
			logger.error(e.getLocalizedMessage());
			throw new AnalyticsServiceException(e);
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException ex) {
				// A close failure is only logged, so an already decoded result is still returned.
				logger.error(ex.getLocalizedMessage());
			}
		}
		return decompressedStr;
	}
}
