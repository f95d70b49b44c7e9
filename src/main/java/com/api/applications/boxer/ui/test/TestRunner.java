package com.api.applications.boxer.ui.test;

import javax.swing.SwingWorker;

/**
 * Used by IIncellTest classes to run a test in the background, e.g. to repeat the test a number of times.
 */
class TestRunner extends SwingWorker<Void,Void>{
    private IIncellTest m_Test;
    public TestRunner(IIncellTest test)
    {
       m_Test = test;
    }

    @Override
    protected Void doInBackground() throws Exception {
        // Names the pooled worker thread so test runs are recognizable in thread dumps.
        Thread.currentThread().setName("TestRunnerBThread");
        m_Test.exec();
        return null;
    }      
}
