/*
 * Builds the protocol editor wizard: a CardLayout of named cards, with an index panel on the left
 * and, for some layout options, a toolbar above it. The constructor creates every card once and
 * registers it in a Hashtable under the same name that CardLayout uses. That name is the only
 * handle for switching, locking, refreshing and saving cards. Switching cards through
 * showWizardCard first writes the current card's GUI back into the shared current protocol. Bulk
 * operations walk the map. Lock-state events from the EventNotifier lock or unlock every card.
 * Saving recomputes the protocol's fingerprint and its encrypted password.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.LockStateModifiedListener;
import com.api.applications.boxer.managers.PasswordManager;
import com.api.applications.boxer.ui.components.ProtocolToolBar;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.protocoleditor.AcquisitionOptionCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.AutofocusCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.DashboardCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.DescriptionCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.FieldSetupCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.ImageProcessingCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.LiquidHandingCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.MicroscopyCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.ObjectiveCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.PlateHeaterCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.PlateSlideSelectionCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.ProtocolEditorIndexPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.ProtocolEditorWizardCard;
import com.api.applications.boxer.ui.panels.protocoleditor.ReviewScanProtocolCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.SpecimenCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.TimeSeriesCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.ZStackSetupCardPanel;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.Cursors;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ProtocolEditorWizardInternalFramePanel extends JPanel implements IProtocolEditorWizardUI, LockStateModifiedListener
{

	private BoxerAppWindow		m_MainFrame;
	private String				m_User;
	/**
	 * Holds "Default" until setRolePermissions replaces it.
	 */
	private String				m_Role					= "Default";

	private CardLayout			m_CardLayout;
	private JPanel				m_Cards;
	private ProtocolEditorIndexPanel
								m_ProtocolEditorIndexPanel;
	/**
	 * The card last shown through showWizardCard. Its GUI contents are saved into the protocol
	 * before the next switch. It is null until the first successful switch, or after a switch to a
	 * name that is not in the map.
	 */
	private ProtocolEditorWizardCard
								m_CurrentCard;
	private DescriptionCardPanel
								m_DescriptionCardPanel;

	private ObjectiveCardPanel	m_ObjectiveCardPanel;

	private PlateSlideSelectionCardPanel
								m_PlateSlideSelectionCardPanel;
	private SpecimenCardPanel	m_SpecimenCardPanel;
	private PlateHeaterCardPanel
								m_PlateHeaterCardPanel;
	private MicroscopyCardPanel	m_MicroscopyCardPanel;
	private AutofocusCardPanel	m_AutofocusCardPanel;
	private ZStackSetupCardPanel
								m_ZStackSetupCardPanel;
	private ImageProcessingCardPanel
								m_ImageProcessingCardPanel;
	private LiquidHandingCardPanel
								m_LiquidHandingCardPanel;
	private TimeSeriesCardPanel	m_TimeSeriesCardPanel;
	private AcquisitionOptionCardPanel
								m_AcquisitionOptionCardPanel;
	private FieldSetupCardPanel	m_FieldSetupCardPanel;
	private ReviewScanProtocolCardPanel
								m_ReviewScanProtocolCardPanel;

	// key: String name;
	// value: ProtocolEditorWizardCard
	//
	private Hashtable<String, ProtocolEditorWizardCard>
								m_CardPanelMap;

	private ICScanner			m_ICScanner;
	private ICFilterWheel		m_EmFilterWheel;
	private ICFilterWheel	  	m_ExFilterWheel;

	/**
	 * Only read and written through its accessors. This class does not derive it from the cards.
	 */
	private int					m_SelectedNumberOfChannels = 0;

	/**
	 * Changes only when the card map exists, so it reflects whether the cards were last locked or
	 * unlocked.
	 */
	private boolean				m_ProtocolEditorUIIsLocked = false;

	private DashboardCardPanel	m_DashboardCardPanel;


	public ProtocolEditorWizardInternalFramePanel(BoxerAppWindow mainFrame)
	{
		super();

		m_MainFrame = mainFrame;

		m_ICScanner = ICScanner.getSharedInstance();
		m_EmFilterWheel = m_ICScanner.getFilterSet().getEmFilterWheel();
		m_ExFilterWheel = m_ICScanner.getFilterSet().getExFilterWheel();

		// Reads the shared current protocol and stores it back, so the protocol is in
		// ProtocolConfig before any card is built.
		AcquisitionProtocol acqProt = this._initProtocol();
		ProtocolConfig.setCurrentProtocol(acqProt);

		// Create UI component.
		//
		this.setLayout(new BorderLayout());

		// Creating ProtocolEditorIndexPanel instance.
		//
		m_ProtocolEditorIndexPanel = new ProtocolEditorIndexPanel(this);

		// Create CardLayout instance.
		//
		m_CardLayout = new CardLayout();

		m_Cards = new JPanel();
		m_Cards.setLayout(m_CardLayout);

		// Create UI.
		//
		this._createUI(true);

		// Add Wizard cards to UI.
		//
		this._addWizardCards();

		// Runs after the cards exist, because showWizardCard looks names up in the card map.
		// "Protocol Info" is always shown first. A non-empty start page from preferences then
		// replaces it, which saves the Protocol Info card into the protocol on the way.
		PreferenceConfigInfo preferenceConfigInfo = BoxerConfigEngine.getSharedInstance().getPreferenceConfigInfo();
		// SHOW DEFAULT CARD
		this.showWizardCard("Protocol Info");

		String userStartPageName = preferenceConfigInfo.getUserStartPage();
		if (userStartPageName != null && !userStartPageName.isEmpty() )
		{
			this.showWizardCard(userStartPageName);
		}
	}

	/**
	 * Builds the panel tree: an optional toolbar in the north, and in the centre a wrapper holding
	 * the index panel on the west (only when drawIndex is true) and the card deck inside a scroll
	 * pane. It uses m_Cards and m_ProtocolEditorIndexPanel, so the constructor creates both first.
	 */
	private void _createUI(boolean drawIndex)
	{
		JPanel panel;
		// Create UI for application set-up panel.
		//
		if (BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getLayoutOption() >= 6)
		{
			JPanel wrapperPanel = new JPanel();
			wrapperPanel.setLayout(new BorderLayout());

			ProtocolToolBar protocolToolBar = new ProtocolToolBar(m_MainFrame);
			wrapperPanel.add(protocolToolBar, BorderLayout.NORTH);
			this.add(wrapperPanel, BorderLayout.NORTH);

		}

		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);

		// Create UI for the index and the cards.
		//
		JPanel indexPanelWrapper = new JPanel();
		indexPanelWrapper.setLayout(new BorderLayout());
		panel.add(indexPanelWrapper, BorderLayout.CENTER);

		if (drawIndex)
		{
			indexPanelWrapper.add(m_ProtocolEditorIndexPanel, BorderLayout.WEST);
		}

		indexPanelWrapper.add(new JScrollPane(m_Cards), BorderLayout.CENTER);
	}

	/**
	 * Creates each card with its display name and adds it under that name to both the CardLayout
	 * deck and the map. It then sets the previous and next card names the cards use for
	 * navigation. The dashboard card gets no neighbours here, and the last card, "Smart Scan",
	 * gets no next card.
	 */
	private void _addWizardCards()
	{

		// Initial cards over to Hashtable for fast access.
		//
		m_CardPanelMap = new Hashtable<>();

		// Add Admin UI Dashboard card.
		//
		m_DashboardCardPanel = new DashboardCardPanel(m_MainFrame, this,
				"<HTML><I>Dashboard");

		m_Cards.add("<HTML><I>Dashboard", m_DashboardCardPanel);

		// The dashboard name contains HTML markup. showWizardCard and the map need that exact
		// string, markup included.
		m_CardPanelMap.put("<HTML><I>Dashboard", m_DashboardCardPanel);

		// Add description card page.
		//
		m_DescriptionCardPanel = new DescriptionCardPanel(m_MainFrame, this,
				"Protocol Info");

		m_Cards.add("Protocol Info", m_DescriptionCardPanel);

		m_CardPanelMap.put("Protocol Info", m_DescriptionCardPanel);

		m_DescriptionCardPanel.setNextCardName("Plate/Slide");

		// Add plate/slide selection card page.
		//
		m_PlateSlideSelectionCardPanel = new PlateSlideSelectionCardPanel(m_MainFrame, this,
				"Plate/Slide");

		m_Cards.add("Plate/Slide", m_PlateSlideSelectionCardPanel);

		m_CardPanelMap.put("Plate/Slide",
				m_PlateSlideSelectionCardPanel);

		m_PlateSlideSelectionCardPanel
				.setPreviousCardName("Protocol Info");

		m_PlateSlideSelectionCardPanel.setNextCardName("Objective Lens");

		// Add objective card page.
		//
		m_ObjectiveCardPanel = new ObjectiveCardPanel(m_MainFrame, this,
				"Objective Lens");

		m_Cards.add("Objective Lens", m_ObjectiveCardPanel);

		m_CardPanelMap.put("Objective Lens", m_ObjectiveCardPanel);

		m_ObjectiveCardPanel
				.setPreviousCardName("Plate/Slide");
		m_ObjectiveCardPanel.setNextCardName("Fields");

		// Add field set-up card page.
		//
		m_FieldSetupCardPanel = new FieldSetupCardPanel(m_MainFrame, this,
				"Fields");

		m_Cards.add("Fields", m_FieldSetupCardPanel);

		m_CardPanelMap.put("Fields", m_FieldSetupCardPanel);

		m_FieldSetupCardPanel.setPreviousCardName("Objective Lens");
		m_FieldSetupCardPanel.setNextCardName("Slide Imaging");

		// Add specimen card page.
		//
		m_SpecimenCardPanel = new SpecimenCardPanel(m_MainFrame, this,
				"Slide Imaging");

		m_Cards.add("Slide Imaging", m_SpecimenCardPanel);

		m_CardPanelMap.put("Slide Imaging", m_SpecimenCardPanel);

		// The previous card of "Slide Imaging" is set to "Objective Lens", not "Fields", even
		// though "Fields" names "Slide Imaging" as its next card. Backward navigation from here
		// therefore does not retrace forward navigation.
		m_SpecimenCardPanel.setPreviousCardName("Objective Lens");
		m_SpecimenCardPanel.setNextCardName("Channel Settings");

		// Add microscopy card page.
		//
		m_MicroscopyCardPanel = new MicroscopyCardPanel(m_MainFrame, this,
				"Channel Settings");

		m_Cards.add("Channel Settings", m_MicroscopyCardPanel);

		m_CardPanelMap.put("Channel Settings", m_MicroscopyCardPanel);

		m_MicroscopyCardPanel.setPreviousCardName("Slide Imaging");

		m_MicroscopyCardPanel.setNextCardName("Focus Options");

		// Add autofocus card page.
		//
		m_AutofocusCardPanel = new AutofocusCardPanel(m_MainFrame, this,
				"Focus Options");

		m_Cards.add("Focus Options", m_AutofocusCardPanel);

		m_CardPanelMap.put("Focus Options", m_AutofocusCardPanel);

		m_AutofocusCardPanel.setPreviousCardName("Channel Settings");
		m_AutofocusCardPanel.setNextCardName("Z-Stack Setup");

		// Add z-stack set-up card page.
		//
		m_ZStackSetupCardPanel = new ZStackSetupCardPanel(m_MainFrame, this,
				"Z-Stack Setup");

		m_Cards.add("Z-Stack Setup", m_ZStackSetupCardPanel);

		m_CardPanelMap.put("Z-Stack Setup", m_ZStackSetupCardPanel);

		m_ZStackSetupCardPanel.setPreviousCardName("Focus Options");
		m_ZStackSetupCardPanel.setNextCardName("Image Processing");

		// Add image processing card page.
		//
		m_ImageProcessingCardPanel = new ImageProcessingCardPanel(m_MainFrame, this,
				"Image Processing");

		m_Cards.add("Image Processing", m_ImageProcessingCardPanel);

		m_CardPanelMap.put("Image Processing",
				m_ImageProcessingCardPanel);

		m_ImageProcessingCardPanel
				.setPreviousCardName("Z-Stack Setup");
		m_ImageProcessingCardPanel.setNextCardName("Plate Heaters");

		// Add plate heaters card page.
		//
		m_PlateHeaterCardPanel = new PlateHeaterCardPanel(m_MainFrame, this,
				"Plate Heaters");

		m_Cards.add("Plate Heaters", m_PlateHeaterCardPanel);

		m_CardPanelMap.put("Plate Heaters", m_PlateHeaterCardPanel);

		m_PlateHeaterCardPanel
				.setPreviousCardName("Image Processing");

		// Whether liquid handling equipment is available decides where "Plate Heaters" leads. If
		// it is available, the next card is "Liquid Handling"; if not, it is "Time Series". The
		// check at the "Time Series" card below mirrors this for the previous link.
		if ((m_ICScanner.getICLiquidHandlingEquipment()).isAvailable())
		{
			m_PlateHeaterCardPanel.setNextCardName("Liquid Handling");
		}

		else
		{
			m_PlateHeaterCardPanel.setNextCardName("Time Series");
		}

		// Always add the LiquidHandingCardPanel; the card navigation skips it
		// if liquid handling equipment is not available.
		//
		m_LiquidHandingCardPanel = new LiquidHandingCardPanel(m_MainFrame, this,
				"Liquid Handling");

		m_Cards.add("Liquid Handling", m_LiquidHandingCardPanel);

		m_CardPanelMap.put("Liquid Handling", m_LiquidHandingCardPanel);

		m_LiquidHandingCardPanel
				.setPreviousCardName("Plate Heaters");

		m_LiquidHandingCardPanel.setNextCardName("Time Series");

		// Add time series card page.
		//
		m_TimeSeriesCardPanel = new TimeSeriesCardPanel(m_MainFrame, this,
				"Time Series");

		m_Cards.add("Time Series", m_TimeSeriesCardPanel);

		m_CardPanelMap.put("Time Series", m_TimeSeriesCardPanel);

		if ((m_ICScanner.getICLiquidHandlingEquipment()).isAvailable())
		{
			m_TimeSeriesCardPanel
					.setPreviousCardName("Liquid Handling");
		}

		else
		{
			m_TimeSeriesCardPanel
					.setPreviousCardName("Plate Heaters");
		}

		String currentPageName = "Time Series";

		m_TimeSeriesCardPanel.setNextCardName("Acquisition Options");

		m_AcquisitionOptionCardPanel = new AcquisitionOptionCardPanel(m_MainFrame, this,
				"Acquisition Options");

		m_Cards.add("Acquisition Options", m_AcquisitionOptionCardPanel);

		m_CardPanelMap.put("Acquisition Options",
				m_AcquisitionOptionCardPanel);

		m_AcquisitionOptionCardPanel.setPreviousCardName(currentPageName);
		m_AcquisitionOptionCardPanel.setNextCardName("Smart Scan");

		// Add ReviewScanProtocolCardPanel.
		//
		m_ReviewScanProtocolCardPanel = new ReviewScanProtocolCardPanel(m_MainFrame, this,
				"Smart Scan");

		m_Cards.add("Smart Scan", m_ReviewScanProtocolCardPanel);

		m_CardPanelMap.put("Smart Scan",
				m_ReviewScanProtocolCardPanel);

		m_ReviewScanProtocolCardPanel
				.setPreviousCardName("Acquisition Options");

		// Registered only after every card exists, because lockStateModified uses
		// m_DescriptionCardPanel.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.LOCK_STATE_PROPERTY, this);

	}

	@Override
	public boolean isProtocolEditorLocked()
	{
		return m_ProtocolEditorUIIsLocked;
	}

	@Override
	public void lockUI()
	{
		if (m_CardPanelMap != null)
		{
			// Hashtable key order is unspecified, so cards are locked in no particular order. Each
			// card's lockUI must not depend on another card being locked first.
			Enumeration enumerator = m_CardPanelMap.keys();

			while (enumerator.hasMoreElements())
			{
				Object key = enumerator.nextElement();
				Object value = m_CardPanelMap.get(key);

				if (value != null)
				{
					((ProtocolEditorWizardCard) value).lockUI();
				}
			}

			m_ProtocolEditorUIIsLocked = true;
		}
	}

	@Override
	public void unlockUI()
	{
		if (m_CardPanelMap != null)
		{
			// Same walk as lockUI: every card in the map is unlocked, and the flag is cleared only
			// when the map exists.
			Enumeration enumerator = m_CardPanelMap.keys();

			while (enumerator.hasMoreElements())
			{
				Object key = enumerator.nextElement();
				Object value = m_CardPanelMap.get(key);

				if (value != null)
				{
					((ProtocolEditorWizardCard) value).unlockUI();
				}
			}

			m_ProtocolEditorUIIsLocked = false;
		}
	}

	@Override
	public void showWizardCard(String name)
	{
		// The wait cursor is cleared in the finally block. That also happens on the early return
		// for a blank name and if a card throws while saving.
		EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST,
				Cursors.WAIT_CURSOR, null);
		try
		{

			// A null, empty or all-whitespace name returns before the current card is saved. This
			// also keeps a null key away from Hashtable.get, which throws NullPointerException for
			// null.
			if (name == null || name.trim().equals(""))
			{
				return;
			}

			if (m_CurrentCard != null)
			{
				// Save GUI to protocol before switching cards.
				//
				m_CurrentCard.retrieveProtocolInfoFromGui();
			}

			// An unknown name sets m_CurrentCard to null and skips the show. CardLayout keeps
			// displaying the previous card, but the next switch saves nothing from it.
			m_CurrentCard = this.findWizardCardByName(name);

			if (m_CurrentCard != null)
			{
				// First need to update the protocol editor index panel.
				//
				m_ProtocolEditorIndexPanel.setSelectedNodeByName(m_CurrentCard.getCurrentCardName());

				m_CardLayout.show(m_Cards, name);

				// Non-Protocol model should track current page name per Protocol
				// Template.
				//
				NonProtocolModel.getInstance().setCurrentProtocolPageName(name);
			}
		}

		finally
		{
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null,
					null);
		}
	}

	@Override
	public void setRolePermissions(String user, String role)
	{
		m_User = user;
		m_Role = role;

		// The description card gets the user and role for every role. Of the remaining roles, only
		// "Analyst" also passes them to the index panel. "Administrator", "Developer", "Service"
		// and any other role leave the index panel unchanged.
		m_DescriptionCardPanel.setRolePermissions(m_User, m_Role);

		if (!m_Role.equals("Administrator"))
		{
			if (m_Role.equals("Analyst"))
			{
				m_ProtocolEditorIndexPanel.setRolePermissions(m_User, m_Role);
			}

			else if (m_Role.equals("Developer") || m_Role.equals("Service"))
			{
				//
				// Do nothing more -- leave them with the full capabilities.
				//
			}
		}

		//
		// else do nothing special for the Administrator to take full abilities.
		//
	}

	@Override
	public ProtocolEditorWizardCard getCurrentWizardCard()
	{
		return m_CurrentCard;
	}

	/**
	 * Returns the card registered under the exact name, or null if there is none. It dereferences
	 * m_CardPanelMap without a check, so it needs _addWizardCards to have run, and a null name
	 * throws from Hashtable.get.
	 */
	public ProtocolEditorWizardCard findWizardCardByName(String name)
	{
		ProtocolEditorWizardCard wizardCard = null;
		Object value = m_CardPanelMap.get(name);

		if (value != null)
		{
			wizardCard = (ProtocolEditorWizardCard) value;
		}

		return wizardCard;
	}


	public int getSelectedNumberOfChannels()
	{
		return m_SelectedNumberOfChannels;
	}

	public void setSelectedNumberOfChannels(int selectedNumberOfChannels)
	{
		m_SelectedNumberOfChannels = selectedNumberOfChannels;
	}

	private AcquisitionProtocol _initProtocol()
	{
		return ProtocolConfig.getCurrentProtocol();
	}

	@Override
	public DescriptionCardPanel getDescriptionCardPanel()
	{
		return m_DescriptionCardPanel;
	}

	@Override
	public ObjectiveCardPanel getObjectiveCardPanel()
	{
		return m_ObjectiveCardPanel;
	}

	@Override
	public PlateSlideSelectionCardPanel getPlateSlideSelectionCardPanel()
	{
		return m_PlateSlideSelectionCardPanel;
	}

	@Override
	public SpecimenCardPanel getSpecimenCardPanel()
	{
		return m_SpecimenCardPanel;
	}

	@Override
	public PlateHeaterCardPanel getPlateHeaterCardPanel()
	{
		return m_PlateHeaterCardPanel;
	}

	@Override
	public MicroscopyCardPanel getMicroscopyCardPanel()
	{
		return m_MicroscopyCardPanel;
	}

	@Override
	public AutofocusCardPanel getAutofocusCardPanel()
	{
		return m_AutofocusCardPanel;
	}

	@Override
	public ZStackSetupCardPanel getZStackSetupCardPanel()
	{
		return m_ZStackSetupCardPanel;
	}

	@Override
	public ImageProcessingCardPanel getImageProcessingCardPanel()
	{
		return m_ImageProcessingCardPanel;
	}

	@Override
	public LiquidHandingCardPanel getLiquidHandingCardPanel()
	{
		return m_LiquidHandingCardPanel;
	}

	@Override
	public TimeSeriesCardPanel getTimeSeriesCardPanel()
	{
		return m_TimeSeriesCardPanel;
	}

	@Override
	public AcquisitionOptionCardPanel getAcquisitionOptionCardPanel()
	{
		return m_AcquisitionOptionCardPanel;
	}

	@Override
	public FieldSetupCardPanel getFieldSetupCardPanel()
	{
		return m_FieldSetupCardPanel;
	}

	@Override
	public ReviewScanProtocolCardPanel getReviewScanProtocolCardPanel()
	{
		return m_ReviewScanProtocolCardPanel;
	}

	@Override
	public void updateScanSetupInfoFromGUI(ScanSetupInfo scanSetupInfo)
	{
		m_MicroscopyCardPanel.updateScanSetupInfoFromGUI(scanSetupInfo);

		m_AutofocusCardPanel.updateScanSetupInfoFromGUI(scanSetupInfo);

		m_AcquisitionOptionCardPanel.updateScanSetupInfoFromGUI(scanSetupInfo);

		m_LiquidHandingCardPanel.updateScanSetupInfoFromGUI(scanSetupInfo);

		m_TimeSeriesCardPanel.updateScanSetupInfoFromGUI(scanSetupInfo);

		m_PlateSlideSelectionCardPanel.updateScanSetupInfoFromGUI(scanSetupInfo);

		// The objective lens card provides values through getters rather than filling the scan
		// setup itself.
		scanSetupInfo.setSelectedLenId(m_ObjectiveCardPanel.getSelectedLensId());
		scanSetupInfo.setSACCollarValue(m_ObjectiveCardPanel.getSACCollarValue());

		// ################ Plate Heaters Tab ################ //

		scanSetupInfo.setIsPlateHeatingOn(m_PlateHeaterCardPanel.isPlateHeatingOn());
		scanSetupInfo.setIsLidHeatingOn(m_PlateHeaterCardPanel.isLidHeatingOn());
		scanSetupInfo.setPlateHeatingTemperature(m_PlateHeaterCardPanel.getTargetTemperature());
		scanSetupInfo.setRecordPlateHeaterTemperatures(m_PlateHeaterCardPanel.isRecordTemperatureOn());

		// The phase image comes from the current protocol, not from a card, and is skipped when
		// there is no current protocol.
		if (ProtocolConfig.getCurrentProtocol() != null)
		{
			scanSetupInfo.setPhaseImage(ProtocolConfig.getCurrentProtocol().getCombining()
					.getPhaseImage());
		}

		if (m_ReviewScanProtocolCardPanel != null)
		{
			m_ReviewScanProtocolCardPanel.updateScanSetupInfoFromGUI(scanSetupInfo);
		}
		
		// Set last, so MC mode is always false in the result regardless of what any card wrote.
		scanSetupInfo.setMCMode(false);

	}

	@Override
	public void updateGUI()
	{
		ProtocolEditorWizardCard wizardCard = null;

		// Does nothing when there is no current protocol. Cards are refreshed in the order of
		// IProtocolEditorWizardUI.s_CardNames, and a listed name with no registered card is
		// skipped.
		if (ProtocolConfig.getCurrentProtocol() != null && m_CardPanelMap != null)
		{
			for (int i = 0; i < IProtocolEditorWizardUI.s_CardNames.length; i++)
			{
				Object value = m_CardPanelMap.get(IProtocolEditorWizardUI.s_CardNames[i]);

				if (value != null)
				{
					wizardCard = (ProtocolEditorWizardCard) value;

					wizardCard.updateGuiInfoFromProtocol();
				}
			}
		}
	}

	@Override
	public void retrieveProtocolInfoFromGui()
	{
		ProtocolEditorWizardCard wizardCard = null;

		// With no current protocol, nothing is saved, not even the dashboard commit.
		AcquisitionProtocol acqProt = ProtocolConfig.getCurrentProtocol();

		if (acqProt != null)
		{
			// The dashboard is committed before the cards write their GUI values into the
			// protocol.
			BoxerAppWindow.getDashboardUI().commit();

			if (m_CardPanelMap != null)
			{
				for (int i = 0; i < IProtocolEditorWizardUI.s_CardNames.length; i++)
				{
					Object value = m_CardPanelMap.get(IProtocolEditorWizardUI.s_CardNames[i]);

					if (value != null)
					{
						wizardCard = (ProtocolEditorWizardCard) value;

						wizardCard.retrieveProtocolInfoFromGui();
					}
				}
			}

			// Protocol type 1 is a locked protocol.
			boolean lock = (m_MainFrame.getCurrentProtocolType() == 1);
			
			// Fingerprint and password are computed after every card has written into the
			// protocol, so they reflect the values just saved.
			this.setProtocolFingerprint(acqProt, lock);

			this.setProtocolEncryptedPassword(acqProt);
		}
	}

	@Override
	public void setProtocolFingerprint(AcquisitionProtocol protocol, boolean hardLock)
	{
		String fingerPrint = null;

		// hardLock selects between the locked and unlocked fingerprint from PasswordManager.
		if (protocol != null)
		{
			if (hardLock)
			{
				fingerPrint = PasswordManager.getSharedInstance().getLockedProtocolFingerPrint(protocol);
			}

			else
			{
				fingerPrint = PasswordManager.getSharedInstance().getUnLockedProtocolFingerPrint(protocol);
			}

			if (protocol != null)
			{
				// The protocol is updated and a lock-state event is sent only when the fingerprint
				// is new or different. Saving an unchanged protocol twice therefore notifies only
				// once. The event names ProtocolConfig's current protocol rather than the
				// argument.
				if (protocol.getFingerPrint() == null || !protocol.getFingerPrint().equals(fingerPrint))
				{
					protocol.setfingerPrint(fingerPrint);

					LockStateModifiedEvent.Reason reason = hardLock ? LockStateModifiedEvent.Reason.ADMIN_LOCK_ON
							: LockStateModifiedEvent.Reason.ADMIN_LOCK_OFF;

					EventNotifier.getInstance().notifyProtocolLockStateModified(
							ProtocolConfig.getCurrentProtocol(), reason);
				}
			}
		}
	}

	@Override
	public void setProtocolEncryptedPassword(AcquisitionProtocol protocol)
	{
		// Need to create encrypted password if there is a password available.
		//
		if (protocol != null && (this.getDescriptionCardPanel()).isPasswordModified())
		{
			if (protocol.getPassword() != null)
			{
				// Create an encrypted password.
				//
				if (protocol.getPassword() != null
						&& protocol.getPassword().equals(protocol.getVerifyPassword()))
				{
					protocol.setEncryptedPassword(PasswordManager.getSharedInstance()
							.getProtocolPasswordFingerPrint(protocol.getPassword()));
				}

				else
				{
					if (protocol.getEncryptedPassword() != null)
					{
						// reset the encrypted password to null.
						//
						protocol.setEncryptedPassword(null);
					}
				}
			}

			else if ((this.getDescriptionCardPanel()).isPasswordFieldCleared())
			{
				if (protocol.getEncryptedPassword() != null)
				{
					// reset the encrypted password to null.
					//
					protocol.setEncryptedPassword(null);
				}
			}
		}
	}

	@Override
	public ChannelSetupInfo getChannelSetupInfo(int index)
	{
		// Builds a new object for one channel index, filled first by the microscopy card and then
		// by the autofocus card. Autofocus values win where both set a field.
		ChannelSetupInfo info = new ChannelSetupInfo();

		m_MicroscopyCardPanel.retrieveChannelSetupInfoFromGUI(info, index);

		m_AutofocusCardPanel.retrieveChannelSetupInfoFromGUI(info, index);

		return info;
	}

	@Override
	public Vector<ChannelSetupInfo> getChannelSetupInfoList()
	{
		// Builds a new list, which the microscopy card fills first and the autofocus card adds to
		// or adjusts afterwards.
		Vector<ChannelSetupInfo> channelSetupInfoList = new Vector<ChannelSetupInfo>();

		m_MicroscopyCardPanel.getChannelSetupInfoList(channelSetupInfoList);

		m_AutofocusCardPanel.getChannelSetupInfoList(channelSetupInfoList);

		return channelSetupInfoList;
	}

	@Override
	public BoxerAppWindow getMainFrame()
	{
		return m_MainFrame;
	}

	/**
	 * Has no effect here; the constructor builds and populates the panel fully.
	 */
	@Override
	public void open()
	{
	}

    @Override
    public void lockStateModified(LockStateModifiedEvent event)
    {
    	// Uses the main frame's current access state rather than the event's reason. A restricted
    	// state locks every card and any other state unlocks them. The description card then
    	// refreshes its restriction fields in both cases.
    	if(m_MainFrame.getAccessState().isRestricted())
    	{
    		this.lockUI();
    	}
    	else
    	{
    		this.unlockUI();
    	}
    	
    	m_DescriptionCardPanel.updateRestrictionFields();
    }
}
