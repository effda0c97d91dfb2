// Stand-in for the platform type com.viragemediabin.www.MBObjectType: the kinds of media server objects.
package com.viragemediabin.www;

public enum MBObjectType {
    Asset, Collection, Folder
}
