/*
 * Builds a modal font picker from three single-selection lists (installed font families, sizes 2
 * to 72, and four styles), each with a read-only text field above it. Picking a list entry copies
 * it into its field and calls _updateInfo, which rebuilds m_CurrentFont from the three fields and
 * shows it on the sample label, so the fields, not the lists, hold the chosen value. OK hands
 * m_CurrentFont to the registered FontChooserListener, if any, and disposes the dialog, while
 * Cancel only disposes it. A caller may seed the fields with a starting font through the
 * constructors or through update().
 */
package com.api.iwl.util;

import com.api.iwl.listener.FontChooserListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Presents font chooser dialog.
 *
 */
public class FontChooserDialog extends JDialog {
    /**
     * Width and height are read only once, when _init passes them to GuiUtil.centerWindow, so
     * changing them afterwards has no effect.
     */
    private int m_DialogWidth = 460;
    private int m_DialogHeight = 360;
    /**
     * Largest entry in the size list: the list runs from 2 up to this value, so 72 gives 71
     * entries.
     */
    private int m_MaxFontSize = 72;

    /**
     * Font shown in the sample and passed to the listener on OK. When a constructor receives a
     * font, it must store it here before _init runs, because _init reads it to fill the text
     * fields. _init then replaces it with a font rebuilt from those fields.
     */
    private Font m_CurrentFont = null;
    private FontChooserListener m_FontChooserListener = null;
    private String m_AvailableFonts[] = null;
    /**
     * Style display names in the order Regular, Italic, Bold, Bold Italic. _getStyleId and
     * _getStyleName map these indexes to Font.PLAIN, ITALIC, BOLD and BOLD|ITALIC, so the order
     * must not change. The leading space is display padding and is trimmed before any comparison.
     */
    private String m_FontStyles[] = {" Regular", " Italic", " Bold", " Bold Italic"};

    private JList m_FontList = null;
    private JList m_SizeList = null;
    private DefaultListModel m_SizeListModel = null;
    private JList m_StyleList = null;
    private JTextField m_FontTextField = null;
    private JTextField m_SizeTextField = null;
    private JTextField m_StyleTextField = null;
    private JButton m_OKButton = null;
    private JButton m_CancelButton = null;
    private JLabel m_SampleLabel = null;

    /**
     * Constructor.
     *
     * @param parent parent owner of this dialog.
     */
    public FontChooserDialog (Component parent) {
        // getFrameForComponent finds the Frame that owns the given component to serve as the
        // dialog's owner. Passing true makes the dialog modal, so showing it blocks the caller
        // until OK or Cancel disposes it.
        super(JOptionPane.getFrameForComponent(parent), true);
        _init();
    }

    public FontChooserDialog (JFrame parent) {
        super(parent, true);
        _init();
    }

    public FontChooserDialog (Component parent, Font fontToSelect) {
        super(JOptionPane.getFrameForComponent(parent), true);

        m_CurrentFont = fontToSelect;
        _init();
    }

    public FontChooserDialog (JFrame parent, Font fontToSelect) {
        super(parent, true);

        m_CurrentFont = fontToSelect;
        _init();
    }

    private void _init() {
        // Family names of every font installed in the local graphics environment fill the font
        // list.
        m_AvailableFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames ();
        m_FontList = new JList (m_AvailableFonts);
        m_FontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // These listeners refer to text fields that are created further down. That works because a
        // listener only fires on a selection, and _init never selects a list entry.
        m_FontList.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                Object sv = m_FontList.getSelectedValue();
                if (sv != null) {
                    m_FontTextField.setText((String) sv);
                    _updateInfo();
                }
            }
        });

        m_SizeListModel = new DefaultListModel();
        m_SizeList = new JList (m_SizeListModel);
        m_SizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        for (int i=2; i<=m_MaxFontSize; ++i) {
            // Each size is stored with a leading space, for example " 12", so the size listener
            // trims it before _updateInfo parses it as an integer.
            m_SizeListModel.addElement(" " + i);
        }
        m_SizeList.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                Object sv = m_SizeList.getSelectedValue();
                if (sv != null) {
                    m_SizeTextField.setText(((String) sv).trim());
                    _updateInfo();
                }
            }
        });

        m_StyleList = new JList (m_FontStyles);
        m_StyleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_StyleList.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                Object sv = m_StyleList.getSelectedValue();
                if (sv != null) {
                    // The style name is copied with its leading space, and _getStyleId trims it
                    // when reading it back.
                    m_StyleTextField.setText((String) sv);
                    _updateInfo();
                }
            }
        });

        // Starting values used when no font is given are family Dialog, size 12 and style Regular.
        // The fields are read-only, so their text comes only from a list, a starting font or
        // update, which keeps the size field parseable.
        m_FontTextField = new JTextField ("Dialog");
        m_FontTextField.setEditable(false);
        m_SizeTextField = new JTextField ("12");
        m_SizeTextField.setEditable(false);
        m_StyleTextField = new JTextField (m_FontStyles[0]);
        m_StyleTextField.setEditable(false);

        m_OKButton = new JButton ("OK");
        m_OKButton.addActionListener(new ActionListener(){
            public void actionPerformed (ActionEvent ae) {
                if (m_FontChooserListener != null) {
                    // Passes the font last built by _updateInfo or update. With no listener
                    // registered, OK just closes the dialog.
                    m_FontChooserListener.fontValueChanged(m_CurrentFont);
                }
                dispose();
            }
        });
        m_CancelButton = new JButton ("Cancel");
        m_CancelButton.addActionListener(new ActionListener(){
            public void actionPerformed (ActionEvent ae) {
                dispose();
            }
        });

        m_SampleLabel = new JLabel ("AaBbYyZz", SwingConstants.CENTER);
        m_SampleLabel.setBorder(new EmptyBorder (5, 20, 5, 20));

        Container c = this.getContentPane();
        setTitle("Font");
        GuiUtil.centerWindow(this, m_DialogWidth, m_DialogHeight);
        setResizable(false);

        JPanel c_panel = new JPanel();
        c.add(c_panel, BorderLayout.CENTER);
        c_panel.setLayout(new BorderLayout());
        c_panel.setBorder(GuiUtil.emptyBorder5);

        JPanel dlg_panel = new JPanel();
        JPanel ok_panel = new JPanel();
        c_panel.add(dlg_panel, BorderLayout.CENTER);
        c_panel.add(ok_panel, BorderLayout.SOUTH);
        dlg_panel.setLayout(new BorderLayout());

        JPanel lists_panel = new JPanel();
        // One row of three equal columns. The panels added below fill it left to right as font,
        // style, size.
        lists_panel.setLayout(new GridLayout(1, 3));
        dlg_panel.add(lists_panel, BorderLayout.CENTER);

        JPanel font_panel = new JPanel();
        font_panel.setLayout(new BorderLayout());
        font_panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Font:"),
                BorderFactory.createEmptyBorder(2,2,2,2)));
        font_panel.add(new JScrollPane(m_FontList), BorderLayout.CENTER);
        font_panel.add(m_FontTextField, BorderLayout.NORTH);

        JPanel style_panel = new JPanel();
        style_panel.setLayout(new BorderLayout());
        style_panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Font style:"),
                BorderFactory.createEmptyBorder(2,2,2,2)));
        style_panel.add(new JScrollPane(m_StyleList), BorderLayout.CENTER);
        style_panel.add(m_StyleTextField, BorderLayout.NORTH);

        JPanel size_panel = new JPanel();
        size_panel.setLayout(new BorderLayout());
        size_panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Size:"),
                BorderFactory.createEmptyBorder(2,2,2,2)));
        size_panel.add(new JScrollPane(m_SizeList), BorderLayout.CENTER);
        size_panel.add(m_SizeTextField, BorderLayout.NORTH);

        lists_panel.add(font_panel);
        lists_panel.add(style_panel);
        lists_panel.add(size_panel);

        JPanel sample_panel = new JPanel();
        sample_panel.setLayout(new BorderLayout());
        sample_panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Sample"),
                BorderFactory.createEmptyBorder(2,2,2,2)));
        sample_panel.add(m_SampleLabel, BorderLayout.CENTER);

        // The sample preview sits under the three lists, and ok_panel places the separator and the
        // OK/Cancel row under the whole dialog area.
        dlg_panel.add(sample_panel, BorderLayout.SOUTH);

        ok_panel.setLayout(new BorderLayout());
        ok_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);

        JPanel buttons_panel = new JPanel();
        buttons_panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttons_panel.add(m_OKButton);
        buttons_panel.add(m_CancelButton);

        ok_panel.add(buttons_panel, BorderLayout.CENTER);

        // Seeds the fields from the given font, so a bold 14-point Serif font yields the fields
        // Serif, 14 and Bold. The lists themselves stay unselected.
        if (m_CurrentFont != null) {
            int iStyleID = m_CurrentFont.getStyle();
            int iFontSize = m_CurrentFont.getSize();
            String strFontName = m_CurrentFont.getFamily();

            m_FontTextField.setText(strFontName);
            m_SizeTextField.setText(""+iFontSize);
            m_StyleTextField.setText(_getStyleName(iStyleID));
        }

        // Runs in every case, so m_CurrentFont and the sample match the fields. With no starting
        // font, the result is Dialog, plain, 12.
        _updateInfo();
    }

    /**
     * Sets the listener to be notified when the user is done with selecting a new font.
     *
     * @param listener font chooser listener
     */
    public void setFontChooserListener(FontChooserListener listener) {
        // Only one listener is kept. A second call replaces the first, and null turns notification
        // off because OK checks for null.
        m_FontChooserListener = listener;
    }

    /**
     * Gets currently selected font.
     *
     * @return Font
     */
    public Font getFont() {
        // Overrides Component.getFont, so any caller asking this dialog for its font gets the
        // picked font.
        return m_CurrentFont;
    }

    /**
     * Updates the dialog with configured values.
     *
     * @param fontName font name
     * @param fontSize font size
     * @param fontStyle font style (see java.awt.Font style constants)
     */
    public void update(String fontName, int fontSize, int fontStyle) {
        // Sets the fields and the font directly without touching the lists. For example,
        // update("Serif", 18, Font.ITALIC) shows Serif, 18 and Italic. An unrecognised style value
        // shows Regular in the field, but the Font below still gets the given style.
        m_FontTextField.setText(fontName);
        m_SizeTextField.setText(String.valueOf(fontSize));
        m_StyleTextField.setText(_getStyleName(fontStyle));

        m_CurrentFont = new Font(fontName, fontStyle, fontSize);
        m_SampleLabel.setFont(m_CurrentFont);
        m_SampleLabel.repaint();
    }

    private void _updateInfo() {
        String strFontName = m_FontTextField.getText().trim();
        // Here the size field holds only plain digits, because list entries are trimmed and every
        // other writer formats an int. parseInt would throw on anything else.
        int fontSize = Integer.parseInt(m_SizeTextField.getText().trim());
        int fontStyle = _getStyleId(m_StyleTextField.getText());

        m_CurrentFont = new Font(strFontName, fontStyle, fontSize);
        m_SampleLabel.setFont(m_CurrentFont);
        m_SampleLabel.repaint();
    }

    private int _getStyleId(String styleName) {
        // Names match after trimming both sides, so " Bold" and "Bold" are equal. An unknown name
        // falls through to Font.PLAIN.
        int styleId = Font.PLAIN;

        if (styleName.trim().equals(m_FontStyles[0].trim())) {
            styleId = Font.PLAIN;
        }
        else if (styleName.trim().equals(m_FontStyles[1].trim())) {
            styleId = Font.ITALIC;
        }
        else if (styleName.trim().equals(m_FontStyles[2].trim())) {
            styleId = Font.BOLD;
        }
        else if (styleName.trim().equals(m_FontStyles[3].trim())) {
            styleId = Font.BOLD | Font.ITALIC;
        }

        return styleId;
    }

    private String _getStyleName(int styleId) {
        // Only the four exact style values match. Any other int, such as one with extra bits set,
        // yields the Regular name.
        String styleName = m_FontStyles[0];

        if (styleId == Font.PLAIN) {
            styleName = m_FontStyles[0];
        }
        else if (styleId == Font.ITALIC) {
            styleName = m_FontStyles[1];
        }
        else if (styleId == Font.BOLD) {
            styleName = m_FontStyles[2];
        }
        else if (styleId == (Font.BOLD | Font.ITALIC)) {
            styleName = m_FontStyles[3];
        }

        return styleName;
    }
}
