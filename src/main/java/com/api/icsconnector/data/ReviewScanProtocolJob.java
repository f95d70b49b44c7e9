/*
 * doWork passes a job title and an integer info value to
 * ReviewScanManager.processReviewScanOnScanFinish, then logs a message. The no-argument
 * constructor leaves the title empty and the value at 0.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.managers.ReviewScanManager;
import com.api.framework.util.Debug;

public class ReviewScanProtocolJob {
  private int m_DeconJobInfo = 0;
  private String m_DeconJobTitle = "";
  
  public ReviewScanProtocolJob() {

  }
  
  public ReviewScanProtocolJob(String decon_job_title, int decon_job_info) {
    m_DeconJobInfo = decon_job_info;
    m_DeconJobTitle = decon_job_title;
  }

  public void doWork() {
    ReviewScanManager reviewManager = ReviewScanManager.getInstance();
    reviewManager.processReviewScanOnScanFinish(m_DeconJobTitle, m_DeconJobInfo);
    Debug.info("AnalysisJob doing work...");
  }
}
