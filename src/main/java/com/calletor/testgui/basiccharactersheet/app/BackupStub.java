/*
 * Holds one backup's display name, time text and the data id used to load or delete it.
 */
package com.calletor.testgui.basiccharactersheet.app;

public class BackupStub {
	String name;
	String time;
	int dataId;
	
	public BackupStub()
	{
		name = "";
		time = "";
		dataId = -1;
	}
	
	public BackupStub(String _name, String _time, int _dataId)
	{
		name = _name;
		time = _time;
		dataId = _dataId;
	}
	
	
}
