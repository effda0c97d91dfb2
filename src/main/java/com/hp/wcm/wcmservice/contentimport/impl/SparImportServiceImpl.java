/*
 * Receives a spar file upload, possibly in chunks, into the install folder under the installed
 * home directory. importSpar decodes and checks the file name and starts a fresh temporary
 * .filepart file when the offset is zero or less. It then calls importFile to append the chunk.
 * importFile renames the temporary file to the final name once offset plus chunk size reaches the
 * declared file size. Outcomes, including I/O and CSException failures, are reported through a
 * StatusResponse rather than thrown.
 */
package com.hp.wcm.wcmservice.contentimport.impl;

import com.hp.wcm.wcmservice.contentimport.service.SparImportService;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.serverutils100.local.InstalledLocationsLocal;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class SparImportServiceImpl extends SparImportService {

	private static final Log LOGGER = LogFactory
			.getLog(SparImportServiceImpl.class);

	private final static String ENCODING_TYPE = "UTF-8";

	private final static String INSTALL_FOLDER = "install";

	private final static String TEMP_FILE_EXTENSION = ".filepart";

	public SparImportServiceImpl() {

	}

	/**
	 * This method imports spar file
	 * 
	 * @param csClient
	 * @param fileName
	 * @param file
	 * @param offset
	 * @param fileSize
	 * */
	@Override
	public StatusResponse importSpar(CSClient csClient, String fileName,
			MultipartFile file, Long offset, Long fileSize) {
		StatusResponse response = new StatusResponse(StatusType.SUCCESS);
		try {

			String targetPath = InstalledLocationsLocal.getInstance()
					.getIWHome().getAbsolutePath().concat(File.separator)
					.concat(INSTALL_FOLDER);

			// Decoding the file name
			fileName = URLDecoder.decode(fileName, ENCODING_TYPE);

			// The name was decoded before this path is built, so encoded separators or dot
			// segments reach the containment check below.
			String filePath = targetPath.concat(File.separator).concat(
					fileName);
			// Rejects names that resolve outside the install folder, such as ../x.spar; the
			// IOException becomes an ERROR response.
			if (!isInsideFolder(new File(targetPath), new File(filePath))) {
				throw new IOException("Invalid spar file name: " + fileName);
			}
			String tempFilePath = getTempVPath(filePath);

			File tempFile = new File(tempFilePath);
			// An offset of zero or less marks the first chunk: a leftover temporary file is
			// truncated to empty, or else a new one is created, so appending starts from nothing.
			if (offset <= 0) {
				if (tempFile.exists()) {
					LOGGER.error("Tempfile already exists at " + tempFilePath);

					PrintWriter pw = new PrintWriter(tempFilePath);
					pw.close();
				} else
					tempFile.createNewFile();
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Importing spar " + filePath + " to " + targetPath);
			}
			File simplefile = null;
			simplefile = importFile(csClient, filePath, tempFilePath,
					file.getInputStream(), (int) file.getSize(), offset,
					fileSize);
			if (simplefile != null) {
				// getName returns only the last path segment while targetPath is the full folder
				// path, so any returned file gives WARNING status with its name as the message.
				if (!simplefile.getName().equals(targetPath.toString())) {
					response.setStatus(StatusType.WARNING);
					response.setMessages(new String[] { simplefile.getName() });
				}
			} else {
				response.setStatus(StatusType.ERROR);
				response.setMessages(new String[] { "Importing spar failed. Please check logs" });
			}

		} catch (CSException csExp) {
			LOGGER.error("Failed to import spar.", csExp);
			response.setStatus(StatusType.ERROR);
			response.setMessages(new String[] { csExp.getMessage() });
		} catch (IOException ioExp) {
			LOGGER.error("Failed to import spar.", ioExp);
			response.setStatus(StatusType.ERROR);
			response.setMessages(new String[] { ioExp.getMessage() });
		}

		return response;
	}

	/**
	 * This method imports the file.
	 * 
	 * @param csClient
	 * @param filePath
	 * @param tempFilePath
	 * @param fileInputStream
	 * @param chunkSize
	 * @param offset
	 * @param fileSize
	 * @return
	 * @throws CSException
	 * @throws IOException
	 */
	public File importFile(CSClient csClient, String filePath,
			String tempFilePath, InputStream fileInputStream, int chunkSize,
			long offset, long fileSize) throws CSException, IOException {
		File targetFile = new File(tempFilePath);
		byte[] buf;
		OutputStream os = null;
		InputStream in = null;
		try {
			os = new FileOutputStream(targetFile, true);
			buf = new byte[4096];
			in = new BufferedInputStream(fileInputStream);
			// The whole chunk is buffered in memory, sized from the chunk length, before one write
			// appends it to the temporary file opened in append mode.
			ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
			int i = 0;
			while ((i = in.read(buf)) != -1) {
				out.write(buf, 0, i);
			}
			out.close();
			buf = out.toByteArray();
			os.write(buf);
			os.close();

		} catch (Exception exp) {
			// Any failure while reading or writing is rethrown as IOException, which importSpar
			// turns into an ERROR response.
			LOGGER.error("Failed to import spar ", exp);
			throw new IOException("Failed to import spar", exp);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ioe) {
				LOGGER.warn("Exception in closing input stream", ioe);
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("done uploading file " + filePath + " into server ");
		}

		// The upload is complete when this chunk reaches the declared size: for fileSize 10000, a
		// 1808-byte chunk at offset 8192 sums to 10000 and finalizes.
		if ((((chunkSize + offset) >= fileSize))) {

			File originalFile = new File(filePath);
			if (originalFile.exists()) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Spar exists with the same name as imported spar - "
							+ filePath);
					LOGGER.debug("Deleting the older copy fo the spar - "
							+ filePath);
				}
				// An existing spar with the same name is deleted first so the rename can take its
				// place.
				originalFile.delete();
			}
			if (targetFile.renameTo(originalFile)) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Rename succesful");
				}
				return originalFile;
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Rename failed");
				}
				// If the rename fails, the temporary file is returned and stays under its
				// .filepart name.
				return targetFile;
			}

		} else {
			return targetFile;
		}
	}

	/**
	 * For example, install/a.spar becomes install/a.spar.filepart.
	 */
	protected String getTempVPath(String fileName) {
		return fileName.concat(TEMP_FILE_EXTENSION);
	}

	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		// The trailing separator stops a sibling folder such as install2 from passing the prefix
		// test for install.
		if (!base.endsWith(File.separator)) {
			base = base.concat(File.separator);
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
