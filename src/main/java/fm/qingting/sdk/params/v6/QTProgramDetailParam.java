/*
 * Holds a single program id for a program-detail request. toArgs emits only that id.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

/**
 * @description 点播节目详细信息参数
 */
public class QTProgramDetailParam extends QTBaseParam {
    /**
     * 点播id
     */
    private String programId = "";

    public QTProgramDetailParam() {

    }

    public String getProgramId() {
        return this.programId;
    }

    public String getmProgramId() {
        return this.programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setmProgramId(String programId) {
        this.programId = programId;
    }

    @Override
    public String[] toArgs() {
        // One-element array; paging from the base class is left out.
        return new String[]{programId};
    }

    @Override
    public String toString() {
        return "[programId:" + programId + "," + super.toString() + "]";
    }

}
