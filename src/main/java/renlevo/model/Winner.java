/*
 * Holds one placed player from a Rank list: a name and an association, each in two forms,
 * name/name_D and Assoc/Assoc_D. The sample pairs a Chinese value with an English one.
 */
package renlevo.model;

/**
 * 获胜者信息，用于 Rank 的 one two three 列表
 * "name":运动员姓名
 * "Assoc":国籍
 */
public class Winner {
    /**
     * Assoc : 中国
     * Assoc_D : China
     * name : ...
     * name_D : ...
     */

    private String Assoc;
    /**
     * All four fields are plain strings with no checks, and they stay null until set, so display
     * code must allow for missing values.
     */
    private String Assoc_D;
    private String name;
    private String name_D;

    public String getAssoc_D() {
        return Assoc_D;
    }

    public void setAssoc_D(String Assoc_D) {
        this.Assoc_D = Assoc_D;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_D() {
        return name_D;
    }

    public void setName_D(String name_D) {
        this.name_D = name_D;
    }

    public String getAssoc() {
        return Assoc;
    }

    public void setAssoc(String Assoc) {
        this.Assoc = Assoc;
    }
}
