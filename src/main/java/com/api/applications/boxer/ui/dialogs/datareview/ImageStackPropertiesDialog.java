package com.api.applications.boxer.ui.dialogs.datareview;

import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.PerformanceEvent;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.ui.panels.ReportPanel;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.applications.boxer.utils.PanelDataCacheManager2;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.image.ImageUtil;
import com.api.image.formats.FileFormat;
import com.api.image.formats.TiffImage;
import com.api.image.formats.codecs.IDecoder;
import com.api.iwl.util.GuiUtil;
import com.api.ui.panels.FiveDInfoPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * ImageStackPropertiesDialog.
 * <p>
 * Show image stack properties in a tree and export data in tabular and visual formats.
 *
 */
public class ImageStackPropertiesDialog extends JDialog implements TreeWillExpandListener {

    private final Frame m_Parent;
    private final int m_DialogWidth = 900;
    private final int m_DialogHeight = 720;

    private final Container m_Container;

    private FiveDInfoPanel m_MetadataTabPanel ;

    private final Parser parser;
    private final JTree m_Tree = new JTree();
    private DefaultTreeModel defaultTreeModel;
    private ReportPanel m_DataExporter;

    // Tabbed pane components
    private JTabbedPane m_TabbedPane;
    private JEditorPane m_SummaryEditorPane;

    /**
     * Constructor.
     * <p>
     * Construct a new image stack properties dialog.
     * @param owner the owner of the dialog
     */
    public ImageStackPropertiesDialog(Frame owner) {
        // Modal: showing the dialog blocks its caller until the dialog is closed.
        super(owner, true);
        setTitle("Image Stack Properties");
        setResizable(true);
        GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);


        // Sets the icon on the owner frame, not on this dialog.
        owner.setIconImage(SimpleImageIcon.loadImageIcon("/images/data_review_mode20.png").getImage());
        m_Parent = owner;

        parser = new Parser();
        m_Container = getContentPane();
        _createUI();
        m_Tree.addTreeWillExpandListener(this);
    }

    /**
     * Get preferred size of dialog
     * @return the preferred size of the dialog
     */
    @Override
    public Dimension getPreferredSize(){
        return new Dimension(m_DialogWidth,m_DialogHeight);
    }

    /**
     * Create GUI components.
     *
     * <p>
     * Create GUI components and lay out to display tab panel.
     */
    private void _createUI() {
        /**
         * m_Container[BorderLayout.CENTER] = tabbedPane
         */
        // Create and add the tabbed pane to this panel.
        m_TabbedPane = new JTabbedPane();
        m_Container.add(m_TabbedPane, BorderLayout.CENTER);

        /**
         * m_SummaryEditorPane = summary tab in m_TabbedPane
         */
        // Create and add the editor pane to this panel.
        m_SummaryEditorPane = new JEditorPane();
        // Set this editor pane to be read only
        m_SummaryEditorPane.setEditable(false);

        HTMLEditorKit htmlKit = new HTMLEditorKit();
        m_SummaryEditorPane.setEditorKit(htmlKit);

        m_TabbedPane.addTab("Summary", new JScrollPane(m_SummaryEditorPane));

        /**
         * m_DataExporter = data export tab in m_TabbedPane
         */
        m_DataExporter = new ReportPanel(ReportPanel.ReportPanelUsage.DATA_REVIEW);
        // Add ReportPanel as the reports tab
        m_TabbedPane.addTab("Reports", m_DataExporter);

        /**
         * panel = metadata tab in m_TabbedPane
         */
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(GuiUtil.etchedBorder);

        // Show the properties tree in a scroll pane.
        panel.add(new JScrollPane(m_Tree));
        m_TabbedPane.addTab("Properties", panel);
    }

    /**
     * Refresh the image stack properties dialog with the given image stack.
     *
     * @param imageStack the image stack to show
     */
    public void refresh(ImageStack imageStack) {
        // Get image count
        final int imageCount = imageStack.getImagesElement().getImageSet().size();

        // Get number of time points planned.
        final int numTimePoints = imageStack.getProtocol().getPlateMap().getTimeSchedule().findNumberOfTimePoints();
        // Reports "None" when the schedule is off or yields zero points, even if a count exists.
        final String timePointsInfo
                = imageStack.getProtocol().getPlateMap().getTimeSchedule() .isEnabled() && numTimePoints > 0
                ? String.format("%d points",numTimePoints)
                : "None";

        // Get first/last well image timestamps.
        final Image[] imageStackArray = imageStack.getImagesElement().getImageSet().toArray(new Image[0]);

        // But first sort the image stack by timestamp.
        Arrays.sort((imageStackArray), new Comparator<Image>() {
            public int compare(Image image, Image image2){
                // Comparing the signum of the difference avoids truncation: a 0.4 s gap cast
                // straight to int would give 0 and count the two images as equal.
                return (int)Math.signum(image.getTimestamp_sec() - image2.getTimestamp_sec());
            }
        });

        // Get the creation date of the image stack from the Creation element
        final Date createDate = imageStack.getCreation().getCreationDate();

        // Get the min and max well image timestamp (seconds) values.
        double minValue = imageStackArray.length > 0 ? imageStackArray[0].getTimestamp_sec() : 0;
        double maxValue = imageStackArray.length > 0 ? imageStackArray[imageStackArray.length -1].getTimestamp_sec() : 0;

        // Calculate ms offset from timezone.
        long timeZoneOffset = BoxerUtil.timeZoneCorrection(Math.round(minValue * 1000),createDate.getTime());

        // Get min/max well image timestamps (seconds) and convert to ms then calculate formatted time.
        final Date firstWellImageTime = new Date(timeZoneOffset + (long)(minValue * 1000));
        final Date lastWellImageTime = new Date(timeZoneOffset + (long)(maxValue *1000));

        // Build html formatted string.
        String html = String.format(
                "<HTML>" +
                "<H2>Image Stack: %s</H2>" +
                "<div style=\"text-indent: 12px\"/>Creation Date: %s<BR>" +
                "<BR>" +
                "<div style=\"text-indent: 12px\"/>Plate&#x2F;Slide: %s<BR>" +
                "<div style=\"text-indent: 12px\"/>Objective: %s<BR>"
                , imageStack.getFile().getName()
                , Debug.DEBUG_DATE_FORMAT.format(createDate).replaceAll("/", "&#x2F;")
                , imageStack.getProtocol().getDevice().getName()
                , imageStack.getProtocol().getObjectiveLensInfo().getObjective_name().replaceAll("/", "&#x2F;")
        );

        // Add channel information.
        String wavelengthHtmlStr = "<div style=\"text-indent: 12px\"/>Channel Information: <BR>";

        for (Wavelength wavelength : imageStack.getProtocol().getWavelengths()){
            wavelengthHtmlStr += String.format(
                    "<div style=\"text-indent: 24px\"/>%s;  %.4fs;  %s</div>"
                    , wavelength.wavelengthPairAsStrings1(false)
                    , wavelength.getExposure_sec()
                    , wavelength.getImageModeName()
            );
        }

        wavelengthHtmlStr += "</div>";
        html += wavelengthHtmlStr;

        String scanStartTime = "Not Available";
        String scanEndTime = "Not Available";
        String scanDuration = "Not Available";
        String scanRate = "Not Available";

        long startScanTime = 0;
        long endScanTime = 0;
        Map performanceEventMap = null;
        // Scan times stay "Not Available" unless both the started and finished events are present.
        if ((performanceEventMap = imageStack.getPerformanceEvents()) != null) {
            // Try to extract scan performance data if available
            if ((performanceEventMap.get(PerformanceEvent.PLATE_SCAN_STARTED_EVENT) != null) &&
                    (performanceEventMap.get(PerformanceEvent.PLATE_SCAN_FINISHED_EVENT) != null) )
            {
                startScanTime = ((PerformanceEvent) performanceEventMap.get(PerformanceEvent.PLATE_SCAN_STARTED_EVENT)).m_Time;
                endScanTime = ((PerformanceEvent) performanceEventMap.get(PerformanceEvent.PLATE_SCAN_FINISHED_EVENT)).m_Time;

                scanStartTime = Debug.DEBUG_DATE_FORMAT.format(new Date(startScanTime));
                scanEndTime = Debug.DEBUG_DATE_FORMAT.format(new Date(endScanTime));
                // Duration in seconds from ms: 12345 ms gives "12.3".
                scanDuration = String.format("%.1f", (endScanTime - startScanTime) * 0.001);
                if ((imageCount > 1) && (endScanTime - startScanTime) > 0) {
                    // The rate counts intervals, not images: 11 images over 5000 ms gives 10/5 =
                    // 2.0 images/sec. One image or a non-positive span keeps "Not Available".
                    scanRate = String.format("%.1f", 1000.0 * (imageCount - 1) / (endScanTime - startScanTime));
                }
            }
        }

        // Build the remaining parts of the Summary tab info..
        html += (String.format(
                "<BR>" +
                        "<div style=\"text-indent: 12px\"/>Number of Images Collected: %d<BR>" +
                        "<BR>" +
                        "<div style=\"text-indent: 12px\"/>Scan Start Time: %s<BR>" +
                        "<div style=\"text-indent: 12px\"/>Scan End Time: %s<BR>" +
                        "<div style=\"text-indent: 12px\"/>Total Scan Time: %ss<BR>" +
                        "<div style=\"text-indent: 12px\"/>Overall scan rate (images&#x2F;sec): %s<BR>" +
                        "<BR>" +
                        "<div style=\"text-indent: 12px\"/>Time Series: %s<BR>" +
                        "<BR>" +
                        "<div style=\"text-indent: 12px\"/>First image acquisition time: %s<BR>" +
                        "<div style=\"text-indent: 12px\"/>Last image acquisition time: %s<BR>" +
                        "<div style=\"text-indent: 12px\"/>Average acquisition rate (images&#x2F;sec): %.1f<BR>" +
                        "</HTML>"
                , imageCount
                , scanStartTime.replaceAll("/", "&#x2F;")
                , scanEndTime.replaceAll("/", "&#x2F;")
                , scanDuration
                , scanRate
                , timePointsInfo
                , Debug.DEBUG_DATE_FORMAT.format(firstWellImageTime).replaceAll("/", "&#x2F;")
                , Debug.DEBUG_DATE_FORMAT.format(lastWellImageTime).replaceAll("/", "&#x2F;")
                        // Calculate whole-plate scan rate.
                , this._plateFrameRate(imageStackArray)
        ));

        // Set the HTML string to the editor pane
        m_SummaryEditorPane.setText(html);

        // Extract metadata for each leaf from the xml file and display in JTabbedPane window.
        parser.parse(imageStack.getFile(), m_Tree);

        // Expand the tree contents.
        final DefaultMutableTreeNode treeRoot = ((DefaultMutableTreeNode) m_Tree.getModel().getRoot());
        // Visits every node, but the per-node hook does nothing, so the only effect is walking the
        // tree.
        _visitAllNodes(treeRoot);
        // Only the root is expanded, so GUID nodes load their attributes only when the user opens
        // them.
        m_Tree.expandPath(new TreePath(treeRoot.getPath()));

        // Load the XDCE data into the reports panel.
        m_DataExporter.loadXdceFile(imageStack.getFile());
    }

    /**
     * Calculate the whole-plate acquisition rate.
     *
     * @return  The whole-plate scan rate (images / second).
     */
    private double _plateFrameRate(Image[] allImages) {
        double result = 0;

        // Same interval-based rate as the scan rate, but from image timestamps: 5 images spanning
        // 8 s give 0.5. Returns 0 for a single image or zero span.
        final double firstToLatestElapsedSeconds = allImages.length > 1
                ? allImages[allImages.length-1].getTimestamp_sec() - allImages[0].getTimestamp_sec() : 0;
        if ((allImages.length > 1) && (firstToLatestElapsedSeconds > 0)) {
            result = (allImages.length -1 ) /  firstToLatestElapsedSeconds;
        }

        return(result);
    }

    /**
     * Allow us to traverse our JTree representation of the current ImageStack to query for key properties
     * @param node The JTree node to look at
     */
    private void _visitAllNodes(DefaultMutableTreeNode node) {
        _process(node);

        // Recurse through the children of this node all the way to the leaf nodes.
        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                _visitAllNodes(n);
            }
        }
    }

    /**
     * Per-node processing hook; currently does nothing.
     *
     * @param node The JTree node to process
     */
    private void _process(DefaultMutableTreeNode node) {
    }

    /**
     * Setup a thin-client TIFF reader to retrieve TIFF attributes metadata for the given GUID (URI).
     * @param uri the GUID of the image
     * @param node the tree node that receives the attributes
     */
    private void _addAttributesNode(String uri, DefaultMutableTreeNode node) {
        // The GUID is mapped to an image location by the cache manager; a null or empty result
        // skips reading entirely.
        String imageUri = PanelDataCacheManager2.getSharedInstance().getImage(uri);
        TiffImage tiffImage = null;

        if (imageUri != null && imageUri.length() > 0) {
            try {
                FileFormat fileFormat = ImageUtil.determineImageFileFormat(imageUri);
                if (fileFormat != null) {
                    // The cast assumes the detected format yields a TiffImage; any failure is only
                    // logged and no attributes are added.
                    tiffImage = (TiffImage) ImageUtil.createImage(fileFormat);
                    tiffImage.setMultiFileImagesSupported(false);
                    tiffImage.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, imageUri);
                    tiffImage.readMetaData();
                }
            } catch (Exception e) {
                Debug.warn("Exception extracting TIFF properties ");
            }
        }

        if (tiffImage != null) {
            // Attributes are added straight into the expanding node, and the reader is closed
            // afterwards.
            tiffImage.retrieveImageInfo(node);
            tiffImage.close();
        }
    }

    // TreeWillExpandListener methods
    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        // Attributes load lazily, just before a GUID node opens; other node types expand normally.
        Object lastPathComponent = event.getPath().getLastPathComponent();
        if (lastPathComponent instanceof GUIDNode) {
            // Extract the GUID from the parent GUID node object
            final DefaultMutableTreeNode guidNode = (DefaultMutableTreeNode) lastPathComponent;
            final String fullGuidString = guidNode.getUserObject().toString().trim();
            // Assumes the trimmed label starts with "GUID: "; a shorter label makes substring
            // throw.
            final String guidString = fullGuidString.substring("GUID: ".length(), fullGuidString.length());
            if (guidString != null && guidString.length() > 0) {
                _addAttributesNode(guidString, guidNode);
            }
        }
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // Do nothing
    }
}
