/*
 * Adds no rules of its own; every vote comes from the base filter.
 */
package com.fr.privilege.filter;

/**
 * 角色控制
 * 
 * 
 */
public class RoleControlFilter extends BasePrivilegeFilter{
    
    public RoleControlFilter(){
        
    }

}
