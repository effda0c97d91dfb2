package com.hp.wcm.wcmservice.utils;

import com.hp.wcm.wcmservice.exception.Html2TemplateException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.service.cssdk.Html2TemplateService;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.util.VPathHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Helpers for extracting zip archives into a workarea and rewriting root-relative and "./" links
 * in the extracted HTML and CSS so they point inside the import target.
 */
public final class ZipUtil {

	private static final Log LOGGER = LogFactory.getLog(ZipUtil.class);
    public final static String DIRECTORY_SEPARATOR = "/";
    /**
     * As a regex this is a single backslash; the Java literal doubles it and the regex escape
     * doubles it again.
     */
    public final static String WINDOWS_DIRECTORY_SEPARATOR = "\\\\";

    private ZipUtil()
    {}

    /**
     * matches() needs the whole name to fit, so any path ending in ".htm" or ".html" qualifies,
     * whatever directories precede it.
     */
    private static Pattern htmlFilePattern = Pattern.compile(".*\\.htm(l)?$");
    // regex to match src="/..." or href="/..." to translate root-relative URLs into relative root of zip
    private static Pattern[] rootRelativePatterns = {Pattern.compile("(src\\s*=\\s*[\"'])/"),Pattern.compile("(href\\s*=\\s*['\"])/"), Pattern.compile("(url\\s*\\(\\s*['\"]?)/")};
    // regex to match src="./..." or href="./..." to translate file-relative URLs into relative path of file being imported.
    private static Pattern[] fileRelativePatterns = {Pattern.compile("(src\\s*=\\s*[\"'])\\./"),Pattern.compile("(href\\s*=\\s*['\"])\\./"), Pattern.compile("(url\\s*\\(\\s*['\"]?)\\./")};

    private static final Log LOG = LogFactory.getLog(ZipUtil.class);
    
    /**
     * 
     * @return the regex pattern matching filenames ending in .htm or .html.
     */
    public static Pattern getHtmlFilePattern()
    {
        return htmlFilePattern;
    }

    /**
     * Import the zip content into {@code target}, renaming files whose names are already taken and
     * correcting links in the imported HTML files to point at the renamed files.
     * @return true if an HTML file is at the root of the archive; false otherwise.
     */
    public static boolean importZip(final CSClient csClient, final InputStream inputStream,
                                    final CSVPath target, final Html2TemplateService service) throws CSException, IOException, Html2TemplateException
    {
        final ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(inputStream);
        Map fileMap = new HashMap();
        List<CSVPath> htmlFiles = new ArrayList<CSVPath>();
        boolean zipFileIsOK = false;
        
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Got zipInputStream: " + zipInputStream);
            LOG.debug("Target is: " + target);
        }

        // If target's area is not a workarea, nothing is imported and false is returned.
        final CSWorkarea workarea = csClient.getWorkarea(target.getArea(), true);
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Target workarea is: " + (null != workarea ? workarea.getVPath() : null));
        }
        if (null != workarea)
        {
            // The target itself is created first so entries directly under it have a parent.
            makeDirs(csClient, target);

            byte[] buffer = new byte[1024];

            for (ZipArchiveEntry zipEntry = zipInputStream.getNextZipEntry(); null != zipEntry; zipEntry = zipInputStream.getNextZipEntry())
            {
                // Backslashes are converted before the containment check so that "..\" segments
                // are normalized the same way as "../".
                String filename = zipEntry.getName().replaceAll(WINDOWS_DIRECTORY_SEPARATOR, DIRECTORY_SEPARATOR);
                CSVPath originalFilePath = new CSVPath(target + DIRECTORY_SEPARATOR + filename);
                // Checked on the entry name first, so an entry such as "../x" is skipped before
                // any node is created for it.
                if (!isWithinTarget(target, originalFilePath))
                {
                    LOG.warn(originalFilePath + " is not within " + target);
                    continue;
                }
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Got zip entry: " + zipEntry);
                    LOG.debug("Filename: " + filename);
                }
                // Names ending in "/" are directory entries; creating them keeps empty directories
                // from the archive.
                if (filename.endsWith("/"))
                {
                    // this is an empty directory
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("Creating directory " + filename + " as VPATH " + originalFilePath);
                    }
                    makeDirs(csClient, originalFilePath);
                }
                else
                {
                    String ext = FilenameUtils.getExtension(filename);
                    String baseName = FilenameUtils.getBaseName(filename);
                    ext = '.' + ext;
                    CSVPath filePath = service.generateNewNodeName(csClient, originalFilePath.getParentPath(), ext, baseName);
                    // Checked again because the generated name can differ from the entry name, and
                    // the generated path is the one written.
                    if (!isWithinTarget(target, filePath))
                    {
                        LOG.warn(filePath + " is not within " + target);
                        continue;
                    }
                    if (!originalFilePath.equals(filePath)) {
                        // Only renamed files are recorded; a file kept under its own name needs no
                        // link change. Keys and values are no-server paths, matching the key
                        // correctHtml builds.
                        fileMap.put(originalFilePath.getPathNoServer(), filePath.getPathNoServer());
                    }

                    makeDirs(csClient, filePath.getParentPath());
                    final CSSimpleFile file = workarea.createSimpleFile(filePath.getAreaRelativePath());
                    OutputStream out = file.getOutputStream(true);
                    // Both this pattern and the ".css" test are case-sensitive, so "INDEX.HTML" is
                    // copied as bytes without URL rewriting.
                    if (getHtmlFilePattern().matcher(filename).matches())
                    {
                        LOG.debug("Writing html file " + filename + " as VPATH " + filePath);
                        if(!zipFileIsOK){
                            // Only an HTML entry with no "/" in its name, i.e. at the archive
                            // root, sets the flag; the test runs after backslash conversion, so
                            // "pages\index.html" counts as nested.
                            if(!filename.contains(DIRECTORY_SEPARATOR)){
                                zipFileIsOK = true;
                            }
                        }
                        htmlFiles.add(filePath);
                        // Reading the stream here consumes only the current entry; the whole HTML
                        // is held in memory as UTF-8 text.
                        final String html = rewriteUrls(IOUtils.toString(zipInputStream, "UTF-8"), target, filePath);
                        IOUtils.write(html, out, "UTF-8");
                    }
                    else if (filename.endsWith(".css"))
                    {
                        // CSS gets only root-relative rewriting and is decoded and written with
                        // the platform default charset, not UTF-8.
                        final String css = rewriteRootRelativeUrls(IOUtils.toString(zipInputStream), target);
                        IOUtils.write(css, out);
                    }
                    else
                    {
                        int len;
                        // read returns -1 at the end of the current entry, which ends the copy.
                        while ((len = zipInputStream.read(buffer)) > 0)
                        {
                            out.write(buffer, 0, len);
                        }
                    }
                    out.close();
                }
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("The map of filename is:");
                Iterator iterator = fileMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<CSVPath, CSVPath> entry = (Map.Entry<CSVPath, CSVPath>)iterator.next();
                    LOG.debug("Key : " + entry.getKey() + ", Value:" + entry.getValue());
                }
            }
            
            // HTML links are corrected in a second pass because a link may point to a file that
            // appears later in the archive and is renamed only then; fileMap is complete only
            // after every entry is read.
            for (CSVPath htmlFilePath:htmlFiles) {
                LOG.debug("Correcting html file:" + htmlFilePath);
                CSSimpleFile htmlFile = (CSSimpleFile) csClient.getFile(htmlFilePath);
                final OutputStream out = htmlFile.getOutputStream(true);
                String html = new String(htmlFile.read(0, -1), "UTF-8");
                html = correctHtml(html, htmlFilePath.getPathNoServer().getParentPath(), fileMap, service);
                IOUtils.write(html, out, "UTF-8");
                out.close();
            }
        }
        return zipFileIsOK;
    }

    private static boolean isWithinTarget(final CSVPath target, final CSVPath path)
    {
        final String targetNoServerStr = target.getPathNoServer().toString();
        // Normalizing collapses "." and ".." before comparing, e.g. "/a/b/site/../x.html" becomes
        // "/a/b/x.html".
        final String normalizedNoServerStr = new CSVPath(Paths.get(path.getPathNoServer().toString()).normalize().toString()).toString();
        return VPathHelper.getInstance().containsVpath(new String[] {targetNoServerStr}, normalizedNoServerStr);
    }

    private static String correctHtml(String html, CSVPath basePath, Map fileMap, Html2TemplateService service) {
        Document doc = Jsoup.parse(html);
        Map<String,String> tags = new HashMap<String,String>();
        tags.put("img", "src");
        tags.put("a", "href");
        tags.put("link", "href");
        tags.put("script", "src");
        tags.put("source", "src");
        tags.put("iframe", "src");
        Iterator<Map.Entry<String, String>> iterator = tags.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String,String>)iterator.next();
            Elements elements = doc.select(entry.getKey());
            for (Element e:elements) {
                String src = e.attr(entry.getValue());
                // A missing attribute gives an empty string, so the key is the directory itself,
                // which is never in fileMap since only files are recorded.
                CSVPath srcPath = basePath.concat(src);
                CSVPath newPath = null;
                try {
                    // The attribute is URL-decoded so a link such as "my%20file.png" matches the
                    // stored path "my file.png". Absolute URLs and links to files that kept their
                    // names find no entry and are left alone.
                    newPath = (CSVPath) fileMap.get(new CSVPath(service.getURLDecodedPath(srcPath.toString())));
                } catch (DecoderException e1) {
                    // Html2TemplateException must be unchecked, since this method declares no
                    // throws; it propagates out of importZip and stops the correction pass.
                    throw new Html2TemplateException();
                }
                if (newPath != null) {
                    // Removing the directory prefix makes the link relative to the HTML file, e.g.
                    // basePath "/a/site" and new path "/a/site/img/x2.png" give "/img/x2.png",
                    // then "img/x2.png" once the leading slash is dropped.
                    String correctedPath = newPath.toString().replace(basePath.toString(), "");
                    e.attr(entry.getValue(), correctedPath.startsWith(DIRECTORY_SEPARATOR)?correctedPath.substring(1):correctedPath);
                }
            }
        }
        // Jsoup re-serializes the whole document, so the output can differ from the input beyond
        // the changed attributes; missing html, head or body elements are added.
        return doc.html();
    }

    /**
     * The root of the Zip file is the directory corresponding to the <em>zipRoot</em> parameter.
     * The pattern {@code src="/foo"} will be translated to {@code src="[zip root]/foo}.
     * @param html the HTML in which to replace root-relative URLs <em>and</em> file-relative URLs
     * @param zipRoot the root of our HTML file archive
     * @param filePath the file whose directory replaces references to {@code ./}
     * @return the updated HTML with root-relative and file-relative URLs rewritten.
     */
    public static String rewriteUrls(final String html, final CSVPath zipRoot, final CSVPath filePath)
    {
        String returnHtml = html;

        // Root-relative rewriting must run first: the file-relative step produces URLs starting
        // with "/", which the root-relative patterns would otherwise prefix a second time.
        returnHtml = rewriteRootRelativeUrls(returnHtml, zipRoot);
        returnHtml = rewriteFileRelativeUrls(returnHtml, filePath);

        return returnHtml;
    }

    /**
     * Rewrite root-relative URLs in an HTML string, based on the root of the zip file.
     * The root of the Zip file is the directory corresponding to the <em>zipRoot</em> parameter.
     * The pattern {@code src="/foo"} will be translated to {@code src="[zip root]/foo}.
     * @param html the HTML in which to replace root-relative URLs.
     * @param zipRoot the root of our HTML file archive
     * @return the updated HTML
     */
    public static String rewriteRootRelativeUrls(String html, final CSVPath zipRoot)
    {
        final CSAreaRelativePath zipRootAreaRelativePath = zipRoot.getAreaRelativePath();
        // Both slashes are needed: the leading one keeps the URL root-relative, and the trailing
        // one replaces the slash consumed by the match.
        final String rootDirectoryString = "/" + zipRootAreaRelativePath.toString() + "/";

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Root-relative paths will be rewritten to " + rootDirectoryString);
            LOG.debug("Incoming HTML:\n" + html);
        }
        // Group 1 keeps the attribute, equals sign and quote; only the leading slash is replaced.
        // With an area-relative root of "site/imports", src="/img/a.png" becomes
        // src="/site/imports/img/a.png".
        for (Pattern rootRelativePattern : rootRelativePatterns)
        {
            final Matcher m = rootRelativePattern.matcher(html);
            html = m.replaceAll("$1" + rootDirectoryString);
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug("==========================");
            LOG.debug("Rewritten as:\n" + html);
        }

        return html;
    }

    /**
     * Rewrite relative URLs in an HTML string, based on the path of the file being imported.
     * If the path-to-be-imported is {@code /path/to/import/file.html}, the pattern {@code src="./foo"} will be translated to {@code src="/path/to/import/foo"}.
     * @param html the HTML in which to replace file-relative URLs.
     * @param filePath the file path into which our document will be imported.
     * @return the updated HTML
     */
    public static String rewriteFileRelativeUrls(String html, final CSVPath filePath)
    {

        final CSAreaRelativePath fileAreaRelativePath = filePath.getAreaRelativePath();
        // The parent of the file's area-relative path, e.g. "site/imports/pages/a.html" gives
        // "/site/imports/pages/".
        final String fileDirectoryString = "/" + fileAreaRelativePath.getParentPath().toString() + "/";

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Rewriting URLS for file " + filePath.getAreaRelativePath());
            LOG.debug("File-relative paths will be rewritten to " + fileDirectoryString);
            LOG.debug("Incoming HTML:\n" + html);
        }
        // In that file src="./b.png" becomes src="/site/imports/pages/b.png". Only a leading "./"
        // matches; "../" links are left as they are.
        for (Pattern fileRelativePattern : fileRelativePatterns)
        {
            final Matcher m = fileRelativePattern.matcher(html);
            html = m.replaceAll("$1" + fileDirectoryString);
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug("==========================");
            LOG.debug("Rewritten as:\n" + html);
        }

        return html;
    }

    /**
     * Getter for {@link #rootRelativePatterns}
     * @return an array of regex patterns that match leading slashes "/" - these will be relative to root in <em>root-relative</em> URLs.
     */
    public static Pattern[] getRootRelativePatterns()
    {
        return rootRelativePatterns;
    }

    /**
     * Getter for {@link #fileRelativePatterns}
     * @return an array of regex patterns that match leading "./" - these will be relative to the file's directory in <em>file-relative</em> URLs.
     */
    public static Pattern[] getFileRelativePatterns()
    {
        return fileRelativePatterns;
    }

    /**
     * Given a {@link CSVPath} that may or may not exist, examine the directory structure, and create any sub-directories that do not already exist.
     * @param csClient our {@link CSClient} instance
     * @param directory a <tt>CSVPath</tt> pointing to a directory node *within a workarea* (as in, at least 4 components: {@code /Global/Transactions/test-workarea/test-dir})
     * @return the CSDir referred to by the VPATH
     * @throws CSException if the CSClient fails to read or create a node
     * @throws Html2TemplateException if the node exists as a file, or the path doesn't appear within a workarea
     */
    @Deprecated
    static CSDir makeDirs(final CSClient csClient, final CSVPath directory) throws CSException, Html2TemplateException
    {
        CSFile existing = csClient.getFile(directory);
        // An existing node that is not a directory is an error; it is never replaced.
        if ((null != existing) && (existing.isValid()))
        {
            if (2 == existing.getKind())
            {
                // Directory already exists, no further action required.
                return (CSDir) existing;
            }
            else
            {
                LOG.error("Failed during makeDirs:VPATH " + directory.toString() + " already exists, and is not a directory.");
                throw new Html2TemplateException();
            }
        }
        else
        {
            // Need to create the directory. Figure out workarea, and rel path
            final CSVPath workareaPath = directory.getArea();
            // A path outside any area cannot be created, so this fails before any node is made.
            if (null == workareaPath)
            {
                LOG.error("Failed during makeDirs:VPATH " + directory.toString() + " does not belong to a workarea.");
                throw new Html2TemplateException();
            }
            final CSAreaRelativePath areaRelativePath = directory.getAreaRelativePath();
            String[] paths = areaRelativePath.toString().split("/");
            // Recurses one component at a time up to the first existing ancestor, then creates the
            // missing directories on the way back down. For "a/b/c" with none existing, "a" is
            // created at the workarea root, then "b", then "c".
            if (paths.length > 1)
            {
                // We need to recurse to find a parent directory. Make an array of n-1 path elements
                final String[] parentPaths = new String[paths.length - 1];
                for (int i = 0; i < parentPaths.length; i++)
                {
                    parentPaths[i] = paths[i];
                }
                final String parentAreaRelativePath = StringUtils.join(parentPaths, "/");
                final String parentFullPath = workareaPath.toString() + "/" + parentAreaRelativePath;
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Recursing to parent directory " + parentFullPath);
                }
                CSDir parentDirectory = makeDirs(csClient, new CSVPath(parentFullPath));
                return parentDirectory.createChildDirectory(paths[paths.length - 1]);
            }
            else
            {
                // We need to go to root of workarea, and create directory there.
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Creating directory within WA root: " + paths[0]);
                }
                CSWorkarea workarea = csClient.getWorkarea(workareaPath, true);
                if (null == workarea)
                {
                    throw new IllegalArgumentException("workareaPath " + workareaPath + " cannot be retrieved as a workarea.");
                }
                return workarea.createDirectory(new CSAreaRelativePath(paths[0]));
            }
        }

    }

    /**
     * Extracts aZipFile into targetVPath with java.util.zip, giving every file a unique name. Each
     * file is recorded in both maps once written, so files imported before a failure stay
     * recorded. Returns true once every entry is handled; failures surface as CSException.
     */
    public static boolean importZipArchive(final CSClient client, final CSWorkarea workarea, final CSVPath targetVPath, final InputStream aZipFile,
                                final Map<String, CSSimpleFile> successfulImportAssociativeArray, final Map<String,String> importedFilenameLookupTable)
        throws CSException
    {
        final int buffer = 2048; // The amount of bytes being read from the file at one time
        ZipInputStream zis = new ZipInputStream(aZipFile);

        ZipEntry ze;
        try
        {
            ze = zis.getNextEntry();
        }
        catch (IOException e)
        {
            String errorMsg = "Got an IOException while finding the first file in the user-uploaded SPA zip archive.";
            LOGGER.error(errorMsg, e);
            throw new CSException(e);
        }
        VPathHelper vpathHelper = VPathHelper.getInstance();
        while (ze != null)
        {
        	final String filename = ze.getName().replaceAll(WINDOWS_DIRECTORY_SEPARATOR, DIRECTORY_SEPARATOR);
            CSVPath targetFilePath = new CSVPath(targetVPath + DIRECTORY_SEPARATOR + filename);

            if (ze.isDirectory())
            {
				// Directory entries are checked on their path as named in the archive, since they
				// are never renamed.
				if (isWithinTarget(targetVPath, targetFilePath))
				{
					ServiceUtil.makeDirs(client, targetFilePath, true);
				}
				else
				{
					LOGGER.warn(targetFilePath + " is not within " + targetVPath);
				}
            }
            else
            {
                String ext = FilenameUtils.getExtension(filename);
                String baseName = FilenameUtils.getBaseName(filename);
                ext = '.' + ext;
                // generate a unique filename based on the ext and base filename passed in
				CSVPath uniqueTargetFileVPath = ServiceUtil.generateNewNodeName(client, targetFilePath.getParentPath(), ext, baseName); 
			    String uniqueTargetFileNoServerStr = uniqueTargetFileVPath.getPathNoServer().toString();
				// some generated node names contain ".", "..", etc., so it is necessary to normalize the VPath first
				String normalizedUniqueTargetNoServerStr = new CSVPath(Paths.get(uniqueTargetFileNoServerStr).normalize().toString()).toString();
				String targetNoServerStr = targetVPath.getPathNoServer().toString();
				// make sure the new vpath of the file to be imported is within the targetVPath's tree
				if (!vpathHelper.containsVpath(new String[] {targetNoServerStr}, normalizedUniqueTargetNoServerStr))
				{
					LOGGER.warn(normalizedUniqueTargetNoServerStr + " is not within " + targetNoServerStr);

					// since we're skipping this file let's get the next file entry from the zip archive.
					try 
					{
						// The continue below skips the advance at the bottom of the loop, so the
						// next entry has to be fetched here; without it the loop would handle this
						// same entry again forever.
						ze = zis.getNextEntry();
						continue;
					}
					catch (IOException e)
					{
						String errorMsg = "Got an IOException while finding the next file in the user-uploaded SPA zip archive.";
						LOGGER.error(errorMsg, e);
						throw new CSException(e);
					}
				}
				
				ServiceUtil.makeDirs(client, uniqueTargetFileVPath.getParentPath(), true);
				final CSSimpleFile file = workarea.createSimpleFile(uniqueTargetFileVPath.getAreaRelativePath());
				final OutputStream out = file.getOutputStream(true);
				byte[] data = new byte[buffer];
				int count;

				try
				{
					// read returns -1 at the end of the current entry, not of the archive.
					while ((count = zis.read(data, 0, buffer)) != -1)
					{
						out.write(data, 0, count);
					}
					out.flush();
					out.close();
				}
				catch (IOException e)
				{
					String errorMsg = "Got an IOException while trying to extract file from user-uploaded SPA archive.";
					LOGGER.error(errorMsg, e);
					throw new CSException(e);
				}
				// upon successfully importing this file add it to our results map and map the
				// name of the file before import to the new filename in Melvaza TeamSite
				successfulImportAssociativeArray.put(file.getName(), file);
				// Keyed by the entry name as stored in the archive, before backslash conversion,
				// so lookups must use that raw name.
				importedFilenameLookupTable.put(ze.getName(), file.getName());
            }
            try
            {
                ze = zis.getNextEntry();
            }
            catch (IOException e)
            {
                String errorMsg = "Got an IOException while finding the next file in the user-uploaded SPA zip archive.";
                LOGGER.error(errorMsg, e);
                throw new CSException(e);
            }
        }
        try
        {
            // Closing the ZipInputStream also closes aZipFile.
            zis.close();
            return true;
        }
        catch (IOException e)
        {
            String errorMsg = "Got an IOException when trying to close the SPA zip archive filehandle.";
            LOGGER.error(errorMsg, e);
            throw new CSException(e);
        }
    }

    /**
     * Import the contents of our {@link InputStream}'s Zip file into the {@link CSClient}'s {@link CSWorkarea} at {@code target}.
     * Backslashes in filenames (uncommon, but can occur with Windows-based zipfile builders) are translated to forward slashes.
     * Root-relative URLs in HTML and CSS files are rewritten by {@link #rewriteRootRelativeUrls(String, CSVPath)} to point below <tt>target</tt>.
     * Files needing URL rewriting end with .htm, .html or .css.
     * @param csClient the CSClient instance for interaction with Melvaza
     * @param inputStream the {@link InputStream} from which to read the Zipped content. Closing is the responsibility of the caller.
     * @param target the VPATH into which the archive is extracted
     * @return true if an HTML file is at the root of the archive; false otherwise.
     * @throws CSException if the CSClient has a problem making the files or directories in question
     * @throws IOException if the {@link InputStream} has a problem reading
     */
    public static boolean importZip(final CSClient csClient, final InputStream inputStream, final CSVPath target)
        throws CSException, IOException, TeamsiteServiceException
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Extracting zip file...");
        }

        final ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(inputStream);
        Map fileMap = new HashMap();
        List<CSVPath> htmlFiles = new ArrayList<CSVPath>();
        boolean zipFileIsOK = false;
        
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Got zipInputStream: " + zipInputStream);
            LOG.debug("Target is: " + target);
        }

        final CSWorkarea workarea = csClient.getWorkarea(target.getArea(), true);
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Target workarea is: " + (null != workarea ? workarea.getVPath() : null));
        }
        if (null != workarea)
        {
        	ServiceUtil.makeDirs(csClient, target);
            
            byte[] buffer = new byte[1024];

            for (ZipArchiveEntry zipEntry = zipInputStream.getNextZipEntry(); null != zipEntry; zipEntry = zipInputStream.getNextZipEntry())
            {
            	// Archives built on Windows may use backslashes as directory separators; convert them to forward slashes.
                final String filename = zipEntry.getName().replaceAll(WINDOWS_DIRECTORY_SEPARATOR, DIRECTORY_SEPARATOR);
                CSVPath originalFilePath = new CSVPath(target + DIRECTORY_SEPARATOR + filename);
                if (!isWithinTarget(target, originalFilePath))
                {
                    LOG.warn(originalFilePath + " is not within " + target);
                    continue;
                }
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Got zip entry: " + zipEntry);
                    LOG.debug("Filename: " + filename);
                }
                if (filename.endsWith("/"))
                {
                    // this is an empty directory
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("Creating directory " + filename + " as VPATH " + originalFilePath);
                    }
                    ServiceUtil.makeDirs(csClient, originalFilePath);
                }
                else
                {
                    String ext = FilenameUtils.getExtension(filename);
                    String baseName = FilenameUtils.getBaseName(filename);
                    ext = '.' + ext;
                    // Same renaming and containment rules as the four-argument overload, but with
                    // ServiceUtil providing the unique name.
                    CSVPath filePath = ServiceUtil.generateNewNodeName(csClient, originalFilePath.getParentPath(), ext, baseName);
                    if (!isWithinTarget(target, filePath))
                    {
                        LOG.warn(filePath + " is not within " + target);
                        continue;
                    }
                    if (!originalFilePath.equals(filePath)) {
                        fileMap.put(originalFilePath.getPathNoServer(), filePath.getPathNoServer());
                    }

                    ServiceUtil.makeDirs(csClient, filePath.getParentPath());
                    final CSSimpleFile file = workarea.createSimpleFile(filePath.getAreaRelativePath());
                    OutputStream out = file.getOutputStream(true);
                    if (getHtmlFilePattern().matcher(filename).matches())
                    {
                        LOG.debug("Writing html file " + filename + " as VPATH " + filePath);
                        if(!zipFileIsOK){
                            if(!filename.contains(DIRECTORY_SEPARATOR)){
                                zipFileIsOK = true;
                            }
                        }
                        htmlFiles.add(filePath);
                        // Unlike the four-argument overload, HTML here is decoded and written with
                        // the platform default charset.
                        final String html = rewriteUrls(IOUtils.toString(zipInputStream), target, filePath);
                        IOUtils.write(html, out);
                    }
                    else if (filename.endsWith(".css"))
                    {
                        final String css = rewriteRootRelativeUrls(IOUtils.toString(zipInputStream), target);
                        IOUtils.write(css, out);
                    }
                    else
                    {
                        int len;
                        while ((len = zipInputStream.read(buffer)) > 0)
                        {
                            out.write(buffer, 0, len);
                        }
                    }
                    out.close();
                }
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("The map of filename is:");
                Iterator iterator = fileMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<CSVPath, CSVPath> entry = (Map.Entry<CSVPath, CSVPath>)iterator.next();
                    LOG.debug("Key : " + entry.getKey() + ", Value:" + entry.getValue());
                }
            }
            
            for (CSVPath htmlFilePath:htmlFiles) {
                LOG.debug("Correcting html file:" + htmlFilePath);
                CSSimpleFile htmlFile = (CSSimpleFile) csClient.getFile(htmlFilePath);
                final OutputStream out = htmlFile.getOutputStream(true);
                String html = new String(htmlFile.read(0, -1));
                IOUtils.write(html, out);
                out.close();
            }
        }
        return zipFileIsOK;
    }
}
