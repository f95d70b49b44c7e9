package com.api.image.processing;

/**
* The interface between an IImage and the DisplayScalingClipboardManager singleton.
* This is used to handle the case that some images copy and paste the scaling for
* multiple channels, while some copy only a single channel.
*
* In the case of adding annotations to images which use the shared clipboard, they will
* need to know, and perform the copy or paste for, each of the channels of the image.
**/
public interface IDisplayScalingClipboardHandler
{
	/**
	* IDisplayScalingClipboardHandler::copyAllChannelsToClipboard()
	*
	* Copies the display scaling values of all of the image channels to the shared
	* clipboard.
	**/
	public void copyAllChannelsToClipboard();

	/**
	* IDisplayScalingClipboardHandler::copySingleChannelToClipboardSingle()
	*
	* Copies the single display scaling values of the image channel to the shared
	* clipboard.
	*
	* @param channel The 0-based channel index to copy to the clipboard
	**/
	public void copySingleChannelToClipboardSingle(int channel);

	/**
	* IDisplayScalingClipboardHandler::pasteClipboardToAll()
	*
	* Pastes the display scaling values from the shared clipboard to all of the
	* image's channels.
	**/
	public void pasteClipboardToAll();

	/**
	* IDisplayScalingClipboardHandler::pasteClipboardSingleToAll()
	*
	* Pastes the single display scaling values from the shared clipboard to all of the
	* image's channels.
	**/
	public void pasteClipboardSingleToAll();

	/**
	* IDisplayScalingClipboardHandler::pasteClipboardSingleToSingleChannel()
	*
	* Pastes the single display scaling values from the shared clipboard to
	* the indicated single channel of the image.
	*
	* @param channel The 0-based channel index to update
	**/
	public void pasteClipboardSingleToSingleChannel(int channel);
}
