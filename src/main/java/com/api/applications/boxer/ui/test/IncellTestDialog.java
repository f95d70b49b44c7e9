/*
 * A Swing dialog that lists a fixed set of test objects, shows the selected test's HTML
 * description, and runs it with arguments typed by the user. Selecting an entry fills the
 * description pane through ListListener. Pressing Run copies the argument text into the selected
 * test through setArgs, then runTest passes the test to TestRunner. Tests built with a reference
 * to the dialog report progress back through setResults, which queues each HTML update on the
 * event dispatch thread.
 */
package com.api.applications.boxer.ui.test;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.RunnableWithArgs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Utility class that can run some unit-test like scripts to exercise the boxer
 */
public class IncellTestDialog extends JDialog {
    /**
     * The JList is built from this vector, so the order in which tests are added is the order they
     * are listed, each labelled by its toString.
     */
    Vector<IIncellTest> m_Tests = new Vector<IIncellTest>();
    private JButton m_RunButton;

    /**
     * JList housing test objects
     */
    private JList<IIncellTest> m_TestList;
    private JTextPane m_Description;
    private JTextField m_ArgField;

    private JTextPane m_Results;

    public IncellTestDialog(BoxerAppWindow frame, String title) {
        super(frame);
        this.setTitle(title);

        // create and populate the tests
        m_Tests.add(new SnapshotChannelTest());
        // Tests given this dialog can push HTML progress into the results pane through setResults.
        m_Tests.add(new ProtocolSuiteTest(this));
        m_Tests.add(new PerformanceSuiteTest(this));
        m_Tests.add(new RandomClickTest());
        m_Tests.add(new FieldSetupTest(this));

        this.setLayout(new BorderLayout());


        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder("Available Tests"));

        // list of test names
        m_TestList = new JList<IIncellTest>(m_Tests);
        // Single selection keeps the description, the argument field and Run all referring to one
        // test.
        m_TestList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_TestList.addListSelectionListener(new ListListener());

        panel.add(m_TestList);

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new GridLayout(0, 1));
        infoPanel.setBorder(new TitledBorder("Test Info"));
        infoPanel.setLayout(new BorderLayout());

        m_Description = new JTextPane();
        m_Description.setContentType("text/html");
        m_Description.setEditable(false);
        JScrollPane descPane = new JScrollPane(m_Description);
        descPane.setPreferredSize(new Dimension(300, 450));

        // arguments and run button
        JPanel argPanel = new JPanel();

        argPanel.add(new JLabel("Args:"));

        m_ArgField = new JTextField();
        m_ArgField.setPreferredSize(new Dimension(300, 28));
        argPanel.add(m_ArgField);

        m_RunButton = new JButton("Run");
        m_RunButton.addActionListener(new RunAction());
        argPanel.add(m_RunButton);

        // results field
        m_Results = new JTextPane();
        m_Results.setContentType("text/html");
        m_Results.setEditable(false);
        JScrollPane resultPane = new JScrollPane(m_Results);
        resultPane.setPreferredSize(new Dimension(300, 150));
        m_Results.setText("<H2>Results</H2>");

        // Results go on top, the description fills the centre and the argument row sits at the
        // bottom.
        infoPanel.add(resultPane, BorderLayout.NORTH);
        infoPanel.add(descPane, BorderLayout.CENTER);
        infoPanel.add(argPanel, BorderLayout.SOUTH);

        this.add(panel, BorderLayout.WEST);
        this.add(infoPanel, BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes set above, for example 300x150 for
        // results and 300x450 for the description.
        this.pack();
    }

    /**
     * Update the results pane
     *
     * @param results HTML source describing the results
     */
    public void setResults(String results) {
        // update the results pane on the event dispatch thread
        SwingUtilities.invokeLater(new RunnableWithArgs(results) {
            // The text travels inside the RunnableWithArgs and is read back as getArgs()[0] when
            // the event thread runs it, so a caller on any thread can update the pane and the last
            // queued call wins.
            @Override
            public void run() {

                String html = (String) (getArgs()[0]);
                m_Results.setText(html);
            }
        });
    }

    public void runTest(IIncellTest test) {
        // A null test is ignored and nothing is started.
        if (test == null) return;

        new TestRunner(test).execute();

    }

    /**
     * Listener to show the description of the selected test
     */
    public class ListListener implements ListSelectionListener
    {

        @Override
        public void valueChanged(ListSelectionEvent listSelectionEvent) {
            // Descriptions are HTML strings and are rendered because the pane's content type is
            // text/html.
            m_Description.setText(m_TestList.getSelectedValue().getDescription());
        }
    }

    /**
     * Run action for button
     */
    public class RunAction implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent e) {
            IIncellTest selected = m_TestList.getSelectedValue();
            // With nothing selected, Run does nothing.
            if (selected == null) return;
            // update the args
            selected.setArgs(m_ArgField.getText().replaceAll(";", System.getProperty("line.separator")));
            runTest(m_TestList.getSelectedValue());
        }
    }
}
