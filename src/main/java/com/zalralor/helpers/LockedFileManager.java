/*
 * Keeps lock states for tracks, videos and photos, plus per-group states, as four LockedItemModel
 * maps from Long id to Integer state. Each map is loaded once from a file named by the band id
 * plus a fixed suffix, and an absent file gives an empty model. getItemState reads these maps to
 * decide an item's state, falling back to the hidden value. unlockItem records unlock states and
 * writes each changed model back to its file, so later instances load them.
 */
package com.zalralor.helpers;

import android.content.Context;

import com.zalralor.ChrisBrown.LockedItemModel;

public class LockedFileManager {

	public static final String	TAG	= LockedFileManager.class.getName();
	private Context context;
	private LockedItemModel tracksLockModel;
	private LockedItemModel videosLockModel;
	private LockedItemModel photosLockModel;
	private LockedItemModel groupLockModel;
	private static LockedFileManager lockedMan;
	
	/**
	 * Lazily builds the shared instance. If construction throws, the error is logged, null is
	 * returned and the next call tries again. The context from the first successful call is the
	 * one kept.
	 */
	public  static LockedFileManager getConfig(Context context) {
		if (lockedMan == null) {
			try {
				lockedMan = new  LockedFileManager(context);
			} catch (Exception e) {
				Logger.loge(TAG, e.getMessage());
			}
		}
		return lockedMan;
	}
	
	private LockedFileManager(Context context) {
		this.context = context;
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		// The tracks file name is the band id with the suffix appended, and callers pass that same
		// suffix as fileName to select the tracks model.
		StringBuffer sbTracks = new StringBuffer(confMan.getBandId()).append("mlf237459283");
		Object oTracks = FileSystemAccessor.getInstance().getReadFileToObject(context.getApplicationContext(), sbTracks.toString());
		if(oTracks != null)
			tracksLockModel = (LockedItemModel)oTracks;
		else
			tracksLockModel = new LockedItemModel();
		
		StringBuffer sbVideos = new StringBuffer(confMan.getBandId()).append("vlf237459283");
		Object oVideos = FileSystemAccessor.getInstance().getReadFileToObject(context.getApplicationContext(), sbVideos.toString());
		// The video and photo lock files are also written by VideosPreview and PhotosGallery with
		// their own classes; such a file gives this manager no entries.
		if(oVideos instanceof LockedItemModel)
			videosLockModel = (LockedItemModel)oVideos;
		else
			videosLockModel = new LockedItemModel();
				
		StringBuffer sbPhotos = new StringBuffer(confMan.getBandId()).append("plf237459283");
		Object oPhotos = FileSystemAccessor.getInstance().getReadFileToObject(context.getApplicationContext(), sbPhotos.toString());
		if(oPhotos instanceof LockedItemModel)
			photosLockModel = (LockedItemModel)oPhotos;
		else
			photosLockModel = new LockedItemModel();
		
		StringBuffer sbGroups = new StringBuffer(confMan.getBandId()).append("glf237459283");
		Object oGroups = FileSystemAccessor.getInstance().getReadFileToObject(context.getApplicationContext(), sbGroups.toString());
		if(oGroups != null)
			groupLockModel = (LockedItemModel)oGroups;
		else
			groupLockModel = new LockedItemModel();
		
	}
	
	// Group ids are numeric strings; anything unparsable maps to no key.
	private static Long parseGroupId(String group)
	{
		try {
			return Long.valueOf(group);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/**
	 * Order of resolution: an empty or "0" hidden value gives 0 at once; then a stored per-item
	 * state for the matching file; then a stored group state; otherwise the hidden value parsed as
	 * an int, so a non-numeric value throws. Example: hidden "1", group "5" stored as 3 gives 1,
	 * stored as 2 gives 2, and no entry gives 1.
	 */
	public int getItemState(String fileName, String hiddenVal, Long id, String group)
	{
		int finalState; 

		if(Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal)) //not hidden means not locked
		{
			return 0;
		}
		
		if(id != null && !Utils.isEmpty(fileName) )
		{
			if("mlf237459283".equals(fileName))
			{
				if(tracksLockModel.getItem(id) != null)
					return tracksLockModel.getItem(id);
			}
			else if("vlf237459283".equals(fileName))
			{
				if(videosLockModel.getItem(id) != null)
					return videosLockModel.getItem(id);
			}
			else if("plf237459283".equals(fileName))
			{
				if(photosLockModel.getItem(id) != null)
					return photosLockModel.getItem(id);
			}
		}
		
		if(!Utils.isEmpty(group)  && !"0".equals(group) && groupLockModel.getItem(parseGroupId(group)) != null)
		{
			finalState = groupLockModel.getItem(parseGroupId(group));
			// state 3 is still reported as locked
			if(finalState == 3)
				finalState = 1;
		}
		else
		{
			finalState = Integer.valueOf(hiddenVal);
		}
		
		return finalState;
	}
	 
	/**
	 * Returns -1 when the group has no stored state.
	 */
	public int getGroupState(String group)
	{
		int state = -1;
		
		if(groupLockModel.getItem(parseGroupId(group)) != null)
			state = groupLockModel.getItem(parseGroupId(group));
		
		return state;
	}
	/**
	 * The id is parsed first, so a non-numeric id is caught and gives false. For a group other
	 * than empty or "0", "e4m_share" sets the group to 3 and goes on to the item, but sharing a
	 * group already at 3 sets it to 2 and stops. Any other method sets 2 and stops. Example: two
	 * shares on group 7 give 3 then 2, returning true then false.
	 */
	public boolean unlockItem(String fileName, String bandID, String id, String group, String unlockMethod)
	{
		boolean unlock = true;
		try {
			Long id_long = Long.parseLong(id);

			if(!Utils.isEmpty(group) && !"0".equals(group))
			{
			
				StringBuffer sb = new StringBuffer(bandID).append("glf237459283");
				Integer groupState = groupLockModel.getItem(parseGroupId(group));
				if ("e4m_share".equals(unlockMethod)) {
					if ((groupState==null)||(groupState!=3)) {
						groupLockModel.put(parseGroupId(group),3);	
					} else {
						groupLockModel.put(parseGroupId(group), 2);	
						unlock = false;
					}
				}
				else {
					groupLockModel.put(parseGroupId(group), 2);	
					unlock = false;
				}
				FileSystemAccessor.getInstance().putObjectToFile(context, sb.toString(), groupLockModel);
			}
			// The item gets state 2 only if it has no entry yet, so an existing state is kept
			// unwritten; true is returned even if fileName matches no model.
			if(unlock) {
				StringBuffer sb = new StringBuffer(bandID).append(fileName);
				
				if("mlf237459283".equals(fileName))
				{
					if(tracksLockModel.getItem(id_long) == null)
					{
						tracksLockModel.put(id_long, 2);
						FileSystemAccessor.getInstance().putObjectToFile(context, sb.toString(), tracksLockModel);
					}
				}
				else if("vlf237459283".equals(fileName))
				{
					if(videosLockModel.getItem(id_long) == null)
					{
						videosLockModel.put(id_long, 2);
						FileSystemAccessor.getInstance().putObjectToFile(context, sb.toString(), videosLockModel);
					}
				}
				else if("plf237459283".equals(fileName))
				{
					if(photosLockModel.getItem(id_long) == null)
					{
						photosLockModel.put(id_long, 2);
						FileSystemAccessor.getInstance().putObjectToFile(context, sb.toString(), photosLockModel);
						
					}
				}
			
				return true;
			}
		}
		catch (Exception e) {
			Logger.logd(TAG,e.getMessage());
		}
		return false;
	}
}
