/*
 * Loads a role's attributes from a role file and returns them by index.
 */
package cyraria.guard.game;

import java.io.DataInputStream;

public class RoleData
{
    short roleId;//动画 ID
    short attr0;
    short attr1;
    short attr2;
    short attr3;
    short extra;
    int flags;

    public short getAttr(int attrType)//获取动画角色属性
    {
        switch (attrType) {
            case 0:
                return attr0;
            case 1:
                return attr1;
            case 2:
                return attr2;
            case 3:
                return attr3;
            default:
                break;
        }
        return attr1;
    }

    void loadRole(String roleFile)//动画文件加装
    {
        try {
            DataInputStream in = World.getInstance().openStream(roleFile);
            if (in == null) {
                System.out.println("打开文件为空roleFile:#" + roleFile + "#");
            }
            // File layout is a skipped short, a UTF description, then two animation records;
            // roleId takes the first record's count and is registered with SpriteRegistry, and
            // attr0 to attr3 come from getShort(0, 0) through getShort(0, 3).
            in.readShort();
            in.readUTF();//角色文件描述
            ConstSpeedBehavior roleAni = (ConstSpeedBehavior) Animation.readAnimation(in);
            //动画数据加载
            roleId = roleAni.count;
            SpriteRegistry.getInstance().register(roleId);
            attr0 = roleAni.getShort(0, 0);
            attr1 = roleAni.getShort(0, 1);
            attr2 = roleAni.getShort(0, 2);
            attr3 = roleAni.getShort(0, 3);
            roleAni = (ConstSpeedBehavior) Animation.readAnimation(in);
            //加载动画数据
            if (roleAni != null) {
                extra = roleAni.getShort(0, 0);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
