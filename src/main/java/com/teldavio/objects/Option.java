/*
 * Serializable pair of a deal id and an option name, both null until set; Product keeps a list of
 * these in opNames.
 */
package com.teldavio.objects;

import java.io.Serializable;

public class Option implements Serializable 
{
    private String deal_id,opName;
    
    public void setOpName(String name)
    {
    	this.opName = name;
    }
    
    public void setDealId(String dealId)
    {
    	this.deal_id = dealId;
    }
    
    public String getDealId()
    {
    	return deal_id;
    }
    public String getOpName()
    {
    	return opName;
    }

}
