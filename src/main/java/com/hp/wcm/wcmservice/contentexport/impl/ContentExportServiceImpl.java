/*
 * Builds a zip of a project's exported content for a CSClient session. downloadCompleteProject
 * resolves the project's work area, asks the export registry for a map of source paths to export
 * statuses, then hands that map to addZipEntry. addZipEntry streams each source into an entry
 * named by its target path and finishes the zip. Content store paths and local files are read by
 * different means. The caller's ZipOutputStream is finished but not closed here, so the caller
 * owns closing it.
 */
package com.hp.wcm.wcmservice.contentexport.impl;

import com.hp.wcm.wcmservice.contentexport.exception.ExportException;
import com.hp.wcm.wcmservice.contentexport.model.ContentExportRequest;
import com.hp.wcm.wcmservice.contentexport.service.ContentExportService;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.tools.export.core.IBaseExport;
import com.melvaza.livesite.tools.export.core.IExportRegistry;
import com.melvaza.livesite.tools.export.core.impl.ExportRegistry;
import com.melvaza.livesite.tools.export.core.impl.Input;
import com.melvaza.livesite.tools.export.core.utils.ContentExportUtility;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProvider;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
public class ContentExportServiceImpl implements ContentExportService {

	private static final Log LOGGER = LogFactory
			.getLog(ContentExportServiceImpl.class);
	/**
	 * Fetched once when the class loads and shared by every call; it maps a project ID to its work
	 * area path.
	 */
	private static final ProjectBranchConfigProvider ESTUDIO_BLC = ProjectBranchConfigProviderFactory.getProvider();

	/**
	 * This method is used to prepare things needed i.e input object and sending to export api
	 * 
	 * 
	 */
	@Override
	public void downloadCompleteProject(CSClient csClient,
			ContentExportRequest request, ZipOutputStream output)
			throws ExportException {

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("isCompleteProject:" + request.isCompleteProject());
			LOGGER.debug("errorPolicy:" + request.getErrorPolicy());
			LOGGER.debug("projectId:" + request.getProjectId());
			LOGGER.debug("isEStudio:" + request.isEStudio());
		}

		Map<String, IBaseExport.ExportContentStatus> downloadableContent = null;

		try {
			Input input = new Input();
			input.setProject(request.getProjectId());

			// The project's work area is resolved from the project ID and set on the input as a
			// string, alongside the project ID itself.
			CSVPath workAreaVPath = ESTUDIO_BLC.getProjectWorkAreaVPath(csClient, request.getProjectId());
			input.setWorkArea(workAreaVPath.toString());

			// The complete-project flag, the eStudio flag and the export timestamp from the
			// request shape what the registry exports.
			IExportRegistry.Configuration configurations = new IExportRegistry.Configuration(
					request.isCompleteProject(), request.isEStudio(),
					request.getExportTimeStamp());
			// Each key of the returned map is a source path, and each value carries the target
			// path used as the zip entry name.
			downloadableContent = ExportRegistry.getInstance().export(input,
					csClient, configurations);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("project workArea:" + input.getWorkArea());
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("downloadable Zip entry  completed ");
			}

			addZipEntry(csClient, downloadableContent, output);

		} catch (CSException cse) {
			// A CSException is logged and rethrown, so the caller does not treat an empty or
			// partial zip as complete.
			LOGGER.error("error on download project:" + cse.getMessage());
			throw new IllegalStateException("error on download project:" + cse.getMessage(), cse);
		}

	}

	/**
	 * This method is used for writing the files to ZIP stream
	 * 
	 * @param csClient
	 * @param downloadableContent
	 * @param output
	 */
	private void addZipEntry(final CSClient csClient,
			final Map<String, IBaseExport.ExportContentStatus> downloadableContent,
			ZipOutputStream output) {
		try {
			Iterator<Map.Entry<String, IBaseExport.ExportContentStatus>> downloadableIterator = downloadableContent
					.entrySet().iterator();
			while (downloadableIterator.hasNext()) {
				Map.Entry<String, IBaseExport.ExportContentStatus> entry = downloadableIterator
						.next();

				IBaseExport.ExportContentStatus ecs = entry.getValue();
				String destZipPathEntry = ecs.getTargetPath();
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("ZipPath Entry key:" + entry.getKey());
					LOGGER.debug("ZipPath Entry value:" + destZipPathEntry);
				}
				try {
					// The entry name is the status's target path, so two sources with the same
					// target path collide.
					ZipEntry ze = new ZipEntry(destZipPathEntry);

					if (null != output) {
						output.putNextEntry(ze);
					}
					// Keys the utility recognises as store paths are read through the CSClient
					// session; any other key is opened as a path on the local file system.
					if (ContentExportUtility.isStoreFile(entry.getKey())) {
						InputStream in = ContentExportUtility
								.getInputStream(csClient, entry.getKey());
						try {
							IOUtils.copy(in, output);
						} finally {
							// Closing quietly keeps a close failure from hiding an error raised by
							// the copy.
							IOUtils.closeQuietly(in);
						}
					} else {
						LOGGER.info("non store files:" + entry.getKey());
						InputStream in = new FileInputStream(entry.getKey());
						try {
							IOUtils.copy(in, output);
						} finally {
							IOUtils.closeQuietly(in);
						}
					}
					// The entry must be closed before the next putNextEntry starts a fresh one.
					if (null != output) {
						output.closeEntry();
					}

					LOGGER.info("get InputStream completed:"
							+ destZipPathEntry);
				} catch (java.util.zip.ZipException zexp) {
					// ZipOutputStream raises ZipException on a repeated entry name; it is logged
					// here and the loop moves on to the next entry instead of abandoning the zip.
					LOGGER.error("duplicate entry found:" + destZipPathEntry, zexp);
				}
			}
			if (null != output) {
				// Writes the zip's central directory without closing the underlying stream.
				output.finish();
			}
		} catch (IOException e) {
			LOGGER.error("addZipEntry:Exception:", e);
			// Any other I/O error stops the remaining entries and surfaces as an unchecked
			// IllegalStateException carrying the original cause.
			throw new IllegalStateException("addZipEntry:Exception:" + e.getMessage(), e);
		}
	}

}
