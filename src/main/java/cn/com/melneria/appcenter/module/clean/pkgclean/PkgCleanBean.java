/*
 * Holds the scan results as two ordered lists, packages suggested for deletion and packages
 * suggested to keep, with running size totals. Each package's check flag marks it for cleaning,
 * and the selected sizes and counts are recomputed from those flags on every call.
 */
package cn.com.melneria.appcenter.module.clean.pkgclean;

import cn.com.melneria.appcenter.common.utils.PackageUtil;

import java.util.ArrayList;
import java.util.List;

public class PkgCleanBean {
    public long cleanedSize;
    public boolean isComplete=false;

    /**
     * Returned directly, so callers such as the adapter edit these lists in place.
     */
    private List<PackageUtil.Pkg> deletePkgs = new ArrayList<>();
    private List<PackageUtil.Pkg> remainPkgs = new ArrayList<>();

    /**
     * Grow only through addDelete and addRemain; removing from the returned lists leaves them
     * unchanged.
     */
    private long deleteLength;
    private long remainLength;

    public List<PackageUtil.Pkg> getDeletePkgs(){
        return deletePkgs;
    }

    public  List<PackageUtil.Pkg> getRemainPkgs(){
        return remainPkgs;
    }

    public void addDelete(PackageUtil.Pkg pkg) {
        deletePkgs.add(pkg);
        deleteLength+=pkg.size;
    }

    public void addRemain(PackageUtil.Pkg pkg) {
        remainPkgs.add(pkg);
        remainLength+=pkg.size;
    }

    public long getTotalLength() {
        return deleteLength+remainLength;
    }

    public long getDeleteLength() {
        return deleteLength;
    }

    public long getRemainLength() {
        return remainLength;
    }

    /**
     * Sizes 10, 20 and 30 with the first and last checked give 40, and getSelectedDeleteCount
     * gives 2.
     */
    public long getSelectedDelete(){
        long length=0;
        for(PackageUtil.Pkg pkg:deletePkgs){
            if(pkg.check){
                length+=pkg.size;
            }
        }
        return length;
    }

    public long getSelectedRemain(){
        long length=0;
        for(PackageUtil.Pkg pkg:remainPkgs){
            if(pkg.check){
                length+=pkg.size;
            }
        }
        return length;
    }

    public long getSelectedDeleteCount(){
        long length=0;
        for(PackageUtil.Pkg pkg:deletePkgs){
            if(pkg.check){
                length+=1;
            }
        }
        return length;
    }

    public long getSelectedRemainCount(){
        long length=0;
        for(PackageUtil.Pkg pkg:remainPkgs){
            if(pkg.check){
                length+=1;
            }
        }
        return length;
    }
}
