/*
 * Serializable type with no fields and only an empty constructor.
 */
package fm.qingting.sdk.model.v6;

import java.io.Serializable;

public class BroadcastTimeInfo implements Serializable{
	
    public BroadcastTimeInfo()
    {
    	
    }
}
