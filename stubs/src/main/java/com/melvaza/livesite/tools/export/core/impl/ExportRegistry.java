// Stand-in for the platform type com.melvaza.livesite.tools.export.core.impl.ExportRegistry: lists a project's workarea files for export, with a manifest written to a temporary folder.
package com.melvaza.livesite.tools.export.core.impl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.tools.export.core.IBaseExport;
import com.melvaza.livesite.tools.export.core.IExportRegistry;
import com.melvaza.livesite.tools.export.core.utils.ContentExportUtility;

public final class ExportRegistry implements IExportRegistry {

    private static final ExportRegistry INSTANCE = new ExportRegistry();

    private ExportRegistry() {
    }

    public static ExportRegistry getInstance() {
        return INSTANCE;
    }

    @Override
    public Map<String, IBaseExport.ExportContentStatus> export(Input input, CSClient client, Configuration configuration)
            throws CSException {
        Map<String, IBaseExport.ExportContentStatus> content = new LinkedHashMap<String, IBaseExport.ExportContentStatus>();
        CSFile root = client.getFile(new CSVPath(input.getWorkArea()));
        if (root instanceof CSDir) {
            collect((CSDir) root, configuration.isCompleteProject(), content);
        }
        File manifest = writeManifest(input, configuration, content);
        content.put(manifest.getAbsolutePath(), new IBaseExport.ExportContentStatus("META-INF/manifest.xml"));
        return content;
    }

    private static void collect(CSDir dir, boolean complete, Map<String, IBaseExport.ExportContentStatus> content)
            throws CSException {
        CSNode[] children = dir.getChildren();
        if (children == null) {
            return;
        }
        for (CSNode child : children) {
            if (child instanceof CSDir) {
                collect((CSDir) child, complete, content);
            } else if (child instanceof CSSimpleFile && (complete || ((CSSimpleFile) child).isModified())) {
                CSVPath vpath = child.getVPath();
                content.put(vpath.toString(), new IBaseExport.ExportContentStatus(vpath.getAreaRelativePath().toString()));
            }
        }
    }

    private static File writeManifest(Input input, Configuration configuration,
            Map<String, IBaseExport.ExportContentStatus> content) {
        Element root = DocumentHelper.createElement("export");
        root.addAttribute("project", input.getProject());
        root.addAttribute("workarea", input.getWorkArea());
        root.addAttribute("complete", String.valueOf(configuration.isCompleteProject()));
        root.addAttribute("estudio", String.valueOf(configuration.isEStudio()));
        root.addAttribute("timestamp", String.valueOf(configuration.getTimeStamp()));
        for (IBaseExport.ExportContentStatus status : content.values()) {
            root.addElement("file").addAttribute("path", status.getTargetPath());
        }
        Document doc = DocumentHelper.createDocument(root);
        File dir = ContentExportUtility.getTempExportDir(input.getProject() + configuration.getTimeStamp());
        File manifest = new File(dir, "manifest.xml");
        try {
            Files.createDirectories(dir.toPath());
            Files.write(manifest.toPath(), doc.asXML().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write export manifest " + manifest, e);
        }
        return manifest;
    }
}
