/*
 * Runs one map monster or NPC. Each onTick first checks cutscenes, dying and suspension, then
 * refreshes the talk hint near the hero, lets the template update behaviour, and moves the actor
 * by following, stepping or its own movement slot inside the template's patrol box. Hits from the
 * hero, another monster or a thrown object all share the same damage math on a 24-bit attack
 * value, with bit 31 as the critical flag, then switch to the dead, flee or hurt state. A death
 * passes through onSequenceEnd, which sets the suspended bit, and then updateDead, which waits for
 * any running script before paying rewards and starting the death script. Status bits in
 * stateFlags, the packed spawn point and the animation state go through writeState and readState,
 * which must keep the same field order, and level stats come from the shared formula table read by
 * loadLevelFormulas.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster extends WalkingActor
{
    int level;                                  /* 等级 */
    int defense;                                /* 防御力 */
    int expReward;                              /* 经验奖励 */

    boolean hostile;                             /* 是否为敌方NPC */
    int spawnPos;                               /* 出生点, 高16位为x, 低16位为y */

    boolean isDead;                             /* 是否死亡 */
    boolean isInvulnerable;                     /* 无敌, 不可以杀死并不可播放[被袭击]动画  */
    boolean cannotFlee;            					/* 禁止受到打击后进入受击状态 */

    Script talkScript;                          /* 对话脚本 */
    Script deathScript;                         /* 死亡脚本 */
    Script idleScript;

    public long aliveSince;                   	/* 开始行动的时间, 计算击杀BOSS用时 */

    public int groupId;
    public String label;

    long lastEventTime;
    int onceBits;
    /**
     * Role template that supplies the state slots, patrol box, formula row, drops and layer flags.
     * Most methods read it without a null check, so it must be set before ticking, and dispose
     * clears it.
     */
    Role template;

    boolean isAttacking;        		/* 是否在攻击 */
    int segmentIndex;                 	/* 当前脚本段 */

    /**
     * Bit 4 is suspended, bit 5 dirty and bit 7 death handled. The whole word is saved and loaded
     * as one short.
     */
    int stateFlags;                 /* 状态位 */

    int currentAction;              /* 头顶状态图标类型 */

    Effect attackEffect;    		/* 攻击效果 */
    Effect attackSkill;   			/* 攻击技能 */

    int actionType;                   /* 效果类型: 2:攻击力加成 */
    int buffPercent;                /* 效果值(百分比) */
    boolean unusedFlag;
    int waitTime;
    boolean isCritical;             /* 本次攻击是否暴击 */
    boolean isDying;                /* 播放死亡图标中 */

    int hpPercent = 100;        /* 血量百分比, 用来显示血条 */
    /**
     * Drawn and advanced by paint while isDying is set.
     */
    AnimatedSprite deathIcon = new AnimatedSprite();

    boolean canTalk = true;     /* 是否可被对话 */
    int segmentStep;
    long lastTickTime;
    /**
     * Loads the shared state-icon strip and the death-icon sprite, rewinds the death icon to its
     * first sequence, and sets the dirty bit before any save data is read.
     */
    public Monster()
    {
        stateIcons = ImageCache.getInstance().getImage(311);
        SpriteRegistry.getInstance().load(135, deathIcon);
        deathIcon.seqId = 0;
        deathIcon.rewind();
        stepIndexCount = 1;
        setDirty(true);
    }

    /**
     * @function 是否处于某阵营
     * @param camp    阵营
     * @return  true 处于该阵营, false 不处于
     */
    public boolean isCamp(int camp)
    {
        return this.camp == camp;
    }

    /**
     * @function 设置阵营
     * @param camp    阵营
     * @return  无
     */
    public void setCamp(int camp)
    {
        if(this.camp != camp)
            this.camp = camp;
    }

    /*********************************************************************
    ** Name      :  updateHpPercent
    ** Function  :  更新血量百分比
    *********************************************************************/
    private int camp = 1;
    /**
     * A negative hp shows as an empty bar. Otherwise the percent is truncated, so 1 of 150 gives 0
     * and 149 of 150 gives 99. maxHp must be non-zero, or the division throws.
     */
    public void updateHpPercent()
    {
        if (hp < 0)
        {
            hpPercent = 0;
            return;
        }
        hpPercent = hp * 100 / maxHp;
    }

    /**
     * Moves the monster by its own movement slot. In STATE_MOVE, bonusValue is added to whatever
     * speed manager.apply leaves. The target then passes the patrol box and, for templates that
     * are not passable, the world collision check before it is committed.
     */
    private void doMovement()
    {
        manager.apply(this);
        if (state == STATE_MOVE)
            speed += bonusValue;
        if (speed != 0)
        {
            // computeMove fills posX and posY. trackMovement may pull them back to x and y, and
            // passable templates skip the world collision check.
            computeMove(this, direction, speed);
            // When moving is set, the computed target is dropped and the monster stays at x and y
            // for this tick.
            if (moving)
            {
                posX = x;
                posY = y;
            }
            trackMovement();
            // Passable templates only tell their layer the new spot. Others go through the map's
            // moveActor with both the old and new coordinates.
            if (template.passable || World.getInstance().canMoveTo(this, posX, posY))
            {
                if (template.passable)
                    onStep(posX, posY);
                else
                    Game.map.moveActor(this, direction, x, y, posX, posY, template.visible, false);
            }
        }
    }

    /**
     * @function 跟踪移动, 走出巡回区域时停下
     * @return  无
     */
    private void trackMovement()
    {
        // An all-zero box on the template means no patrol limit, and a step that would not change
        // the position skips the test. Example: startX 100 and endX 64 allow posX only from 101 to
        // 163.
        if ((x != posX || y != posY) &&
            (template.startX != 0 || template.startY != 0 ||
             template.endX != 0 || template.endY != 0))
        {
            // endX and endY are a width and height added to startX and startY. Touching an edge
            // counts as leaving, which cancels the step and puts the monster into STATE_STAND.
            if (posX <= template.startX ||
                posX >= template.startX + template.endX ||
                posY <= template.startY ||
                posY >= template.startY + template.endY)
            {
                posX = x;
                posY = y;
                state = STATE_STAND;
                begin();
            }
        }
    }

    /**
     * Called every tick while the suspended bit is set and the death-handled bit is not. While
     * another script runs and a death script exists, nothing happens, so the rewards wait for that
     * script. The first tick that gets through sets the death-handled bit, so the work below runs
     * once per death.
     */
    private void updateDead()
    {
        // A hostile death clears the owner of the hero's pending skill effect.
        if (hostile && Game.hero.skillEffect != null && Game.hero.skillEffect.hasOwner())
            Game.hero.skillEffect.setOwner(null);
        if (Game.currentScript == null || Game.currentScript.isFinished() || deathScript == null)
        {
            setDeathHandled(true);
            if (template.boss)
            {
                Game.setVar("BOSSX", x);
                Game.setVar("BOSSY", y);
                World.getInstance().onBossDead();
                Game.scene.onBossKilled();
                // The cast applies to the millisecond difference before the division, so a boss
                // alive for 83500 ms is recorded as 83 seconds.
                Config.getInstance().recordBossKill(this, (int)(System.currentTimeMillis() - aliveSince) / 1000);
            }
            dropRewards();

            if (deathScript != null)
            {
            	System.out.println("npc"+name+"运行死亡脚本;"+deathScript.name);
                // The death script restarts from its beginning and becomes the current script only
                // if it did not already finish inside start.
                deathScript.reset();
                deathScript.start();
                if (!deathScript.isFinished())
                    Game.currentScript = deathScript;
            }
        }
    }

    /**
     * Sets active, which marks this NPC as talkable and shows the talk hint. It ends true only for
     * a non-hostile, looping monster with a talk script, while no other script runs and the hero
     * stands next to it facing it.
     */
    private void updateNearPlayer()
    {
        if (Game.currentScript != null && !Game.currentScript.isFinished())
            active = false;

        else if (!hostile && looping)
        {
            if (getScript(0) != null)
            {
                int dir=Game.hero.direction;
                int distX = x - (Game.hero.x);//人与NPC的距离
                int distY = y - (Game.hero.y);
                // distX and distY run from the hero to the monster. Facing up (0) needs the
                // monster up to 16 px above the hero and less than 16 px to either side, and the
                // other directions mirror this. Example: hero at (100,100) facing up with the
                // monster at (108,90) gives distX 8 and distY -10, which counts.
                if ((dir == 0 && distX >= -16 && distX < 16 && distY >= -16 && distY <= 0) ||//上 0
                		(dir== 1 && distX >= -16 && distX < 16 && distY <= 16 && distY >= 0) ||//下 1
                		(dir == 2 && distY >= -16 && distY < 16 && distX >= -16 && distX <= 0) ||//左 2
                		(dir == 3 && distY >= -16 && distY < 16 && distX <= 16 && distX >= 0)    //右 3
                		)
                {
                    // The hint is placed and restarted only when active switches on, so it keeps
                    // animating while the hero stays put.
                    if (!active)
                    {
                        active = true;
                        Rect rect = World.getInstance().tempRect;
                        getBounds(rect);
                        Game.scene.talkHint.x = x;
                        // The hint sits at the top of the monster's bounds.
                        Game.scene.talkHint.y = y - rect.getHeight();
                        Game.scene.talkHint.resetAnimation();
                    }
                }
                else
                    active = false;
            }
            else
                active = false;
        }
        else
            active = false;
    }

    /**
     * @function 取得当前状态的Slot
     * @return  无
     */
    @Override
    public void setup()
    {
        // The slot chosen here for the current state is the manager that movement, activate and
        // frame codes read.
        manager = template.getSlot(state);
    }

    /**
     * @function 设置角色模板
     * @param template 模板
     * @return  无
     */
    public void setTemplate(Role template)
    {
        this.template = template;
    }

    /**
     * @function 提前结束动作
     * @return  无
     */
    public void resetState()
    {
        // Clears the attack flag, the segment step, and the cannotFlee and invulnerable guards
        // together, so a cut-short action leaves the monster open to damage and hurt reactions
        // again.
        isAttacking = false;
        segmentStep = 0;
        cannotFlee = false;
        isInvulnerable = false;
    }


    /**
     * @function 加速度加成
     * @return  无
     */
    public void addBonus(int bonus)
    {
        // A bonus equal to the current total is ignored instead of added. From 0, addBonus(2)
        // gives 2, a second addBonus(2) leaves 2, and addBonus(3) then gives 5.
        if (bonusValue != bonus)
            bonusValue += bonus;
    }


    /**
     * @function 是否被挂起
     * @return  是否被挂起
     */
    public boolean isSuspended()
    {
        // Bit 4, set by onSequenceEnd after a death and cleared by respawn.
        return (stateFlags >> 4 & 1) == 1;
    }

    public boolean isDirty()
    {
        // Bit 5; writeState also saves it on its own, ahead of the full flags word.
        return (stateFlags >> 5 & 1) == 1;
    }

    public boolean isDeathHandled()
    {
        // Bit 7, set by updateDead once the death has been handled, which stops onTick calling
        // updateDead again.
        return (stateFlags >> 7 & 1) == 1;
    }

    /**
     * @function 得到一个脚本
     * @return  脚本
     */
    public Script getScript(int i)
    {
        // Index 0 is the talk script and 1 the death script. idleScript cannot be reached here,
        // and any other index returns null.
        switch (i)
        {
            case 0:
                return talkScript;

            case 1:
                return deathScript;
        default:
        	break;
        }
        return null;
    }

    /**
     * @function 设置一个脚本
     * @param script 脚本
     * @param i 0:对话脚本 1:死亡脚本
     * @return  无
     */
    public void setScript(Script script, int i)
    {
        // Indexes other than 0 and 1 are ignored.
        switch (i)
        {
            case 0:
                talkScript = script;
                break;

            case 1:
                deathScript = script;
                break;
        default:
        	break;
        }
    }

    public void setDeathHandled(boolean b)
    {
        // Bit 7 is what isDeathHandled reads. Clearing it keeps only bits 0 to 6, so any higher bits
        // are dropped as well.
        if (b)
            stateFlags |= 0x80;
        else
            stateFlags &= 0x7F;
    }

    public void setDirty(boolean b)
    {
        // Clearing with 0xDF keeps only the low eight bits apart from bit 5, as setDeathHandled
        // does for bit 7.
        if (b)
            stateFlags |= 0x20;
        else
            stateFlags &= 0xDF;
    }

    public void setSuspended(boolean b)
    {
        // The current attack effect is detached and dropped whether the bit is being set or
        // cleared, so both a death and a respawn end a running effect.
        if (attackEffect != null)
        {
            attackEffect.detach(this);
            attackEffect = null;
        }
        // Clearing with 0xEF also drops any bits above 7.
        if (b)
            stateFlags |= 0x10;
        else
            stateFlags &= 0xEF;
    }

    /**
     * @function 受到主角攻击
     * @param player 主角
     * @return  无
     */
    public void onHitByPlayer(Hero player)
    {
    	// Applies one hero hit. A monster that is invulnerable, dying, dead or fleeing only plays
    	// a sound. Otherwise a zero attack plays the hit sound and then changes nothing. Damage is
    	// shown and counted before hp is tested, and a lethal hit either pins hp at 1 for
    	// templates with no dead slot or starts STATE_DEAD.
    	System.out.println("npc名称=" + name);
        if (isInvulnerable)
            SoundManager.getInstance().play(5);
        else if (isDying)
            SoundManager.getInstance().play(5);
        else if (state == STATE_DEAD || state == STATE_FLEE)
            SoundManager.getInstance().play(5);
        else
        {
        	int attack=player.getAttackPower();
        	System.out.println("主角攻击力="+attack);
            int buff = attack;

            //每次攻击播放打击声
            SoundManager.getInstance().play(6);
            if (buff == 0)
            	return;

            Game.scene.hitFeedback();
            // A hero skill effect that can apply is moved onto this monster: a clone is applied at
            // once and the hero's copy is cleared, so one effect reaches one monster.
            if (player.skillEffect != null && player.skillEffect.canApply(this))
            {
                attackEffect = player.skillEffect.clone();
                player.skillEffect = null;
                if (attackEffect != null)
                {
                    faceTowards(player);
                    attackEffect.apply(this);
                }
            }
            isCritical = false;
            // Bit 31 of the attack value is the critical flag and the low 24 bits are the power;
            // the mask drops bits 24 to 30.
            if ((buff >> 31 & 1& 0xFF) == 1)
                isCritical = true;
            buff &= 0xFFFFFF;
            // Damage is the power minus half the defense, then shifted by roll*base/500. Example:
            // power 200 and defense 60 give 170; a roll of 25 adds 25*170/500 = 8 for 178, and a
            // critical doubles that to 356.
            int expValue = buff - (defense >> 1);
            expValue = expValue + Game.randomInt(-50, 50) * expValue / 500;
            // Only a negative result is raised to 1; a result of exactly 0 stays 0.
            if (expValue < 0)
                expValue = 1;
            if (isCritical)
            {
                expValue <<= 1;
                Game.scene.showDamage(this, expValue, true);
                Game.scene.flashScreen();
                Game.scene.shakeScreen();
            }
            else
                Game.scene.showDamage(this, expValue, false);
            System.out.println("npc名称=" + name+";npc等级="+level+";npc血量="+maxHp+";npc攻击力="+attackPower+";npc防御力="+defense+";npc受到伤害="+expValue);
            hp -= expValue;
            updateHpPercent();
            // hitType records for dropRewards how the last hit was made. A skill hit stores
            // skillIndex + 1, so skill indexes 0 to 3 map to stats 1 to 4, and a plain hit stores
            // 0.
            hitType = 0;
            if (player.skillInProgress)
            {
                hitType = player.skillIndex + 1;
            }
            Config.getInstance().addDamage(expValue);
            if (hp <= 0)
            {
                isAttacking =false;
                // Templates without a dead slot cannot die; their hp goes back to 1.
                if (template.getSlot(STATE_DEAD) == null)
                	hp = 1;// 不死怪
                else
                {
                    SoundManager.getInstance().play(29);
                    state = STATE_DEAD;
                    begin();
                }
            }
            else
            {
                // The state stays as it is when flinching is disabled, when either visible flag is
                // set, or when the monster is already hurt, fleeing or attacking.
                if (cannotFlee)
                    return;
                if (template.visible || visible)
               	 return;
                   if (state == STATE_HURT || state == STATE_FLEE || state == STATE_ATTACK)
                	        return;
                     // An early hero skill (index 0 or 1) sends the monster into its flee slot if
                     // that slot exists and is animated. Otherwise a hurt slot gives STATE_HURT
                     // facing the hero, and with neither slot the state stays.
                     if (player.skillInProgress && player.skillIndex <= 1 && template.getSlot(STATE_FLEE) != null && !template.getSlot(STATE_FLEE).isStatic())
                {
                    state = STATE_FLEE;
                    faceTowards(player);
                    begin();
                    isAttacking = false;
                    segmentIndex = 0;
                }
                else
                {
                    if (template.getSlot(STATE_HURT) != null)
                    {
                        state = STATE_HURT;
                        faceTowards(player);
                        begin();
                        isAttacking =  false;
                        segmentIndex = 0;
                    }
                }
            }
        }
    }

    /**
     * @function 受到怪物攻击
     * @param m   发动攻击的怪物
     * @return  无
     */
    public void onHitByMonster(Monster m)
    {
        // Same damage path as onHitByPlayer for an attack from another monster, but without the
        // guard sounds or the hit sound. The attacker's skill is cloned onto this monster but not
        // applied here; onTick applies it through applyAttackEffect while hp is above 0.
        if (isInvulnerable)
            return;
        if (isDying)
            return;
        if (state == STATE_DEAD || state == STATE_FLEE)
            return;

        int buff = m.attackPower;
        System.out.println("主角攻击力="+buff);
        if (buff == 0)
            return;

        Game.scene.hitFeedback();
        if (m.attackSkill != null && m.attackSkill.canApply(this))
            attackEffect = m.attackSkill.clone();

        isCritical = false;
        if ((buff >> 31 & 1) == 1)
            isCritical = true;

        buff &= 0xFFFFFF;
        int expValue = buff - (defense >> 1);
        expValue = expValue + Game.randomInt(-50, 50) * expValue / 500;
        if (expValue < 0)
            expValue = 1;
        if (isCritical)
        {
            expValue <<= 1;
            Game.scene.showDamage(this, expValue, true);
            Game.scene.flashScreen();
            Game.scene.shakeScreen();
        }
        else
            Game.scene.showDamage(this, expValue, false);
        System.out.println("被攻击npc名称=" + name+";被攻击npc等级="+level+";被攻击npc血量="+maxHp+";攻击npc攻击力="+m.attackPower+";被攻击npc防御力="+defense+";被攻击npc受到伤害="+expValue);

        hp -= expValue;
        updateHpPercent();

        hitType = 0;
        // Damage is added to the global total only when the victim is hostile. A hit from a
        // monster using the hero's readyEffectB template marks the kill as hitType 4.
        if(hostile)
        {
            if(m.template != null && m.template == Game.hero.readyEffectB)
            	hitType =  4;
            Config.getInstance().addDamage(expValue);
        }

        if (hp <= 0)
        {
            isAttacking = false;
            if (template.getSlot(STATE_DEAD) == null)
            	hp = 1;// 不死怪
            else
            {
                SoundManager.getInstance().play(29);
                state = STATE_DEAD;
                begin();
            }
        }
        else
        {
            if (cannotFlee)
                return;
            // Unlike the hero path, only the template's visible flag blocks the hurt reaction, and
            // there is no flee branch.
            if (template.visible )
            	return ;
            if(state == STATE_HURT || state == STATE_FLEE || state == STATE_ATTACK)
            	return;
            if (template.getSlot(STATE_HURT) != null)
            {
                state = STATE_HURT;
                faceTowards(m);
                isAttacking = false;
                segmentIndex = 0;
                begin();
            }
        }
    }

    /**
     * @function 受到投掷物攻击
     * @param m   命中的投掷物
     * @return  无
     */
    void onArrowHit(ChaseSprite m)
    {
        // Damage from a thrown object. A fleeing monster still takes it, the object's effect
        // applies at once, and the damage is always counted. hitType is not touched, so a kill
        // keeps the hit type of the last hero or monster hit.
        if (isInvulnerable)
            return;
        if (isDying)
            return;
        if (state == STATE_DEAD)
            return;

        int buff = m.getAttackPower();
        if (buff == 0)
            return;

        if (m.def.effect != null && m.def.effect.canApply(this))
        {
            attackEffect = m.def.effect.clone();
            if (attackEffect != null)
            {
                faceTowards(m);
                attackEffect.apply(this);
            }
        }
        Game.scene.hitFeedback();
        isCritical = false;
        if ((buff >> 31 & 1& 0xFF) == 1)
            isCritical = true;

        buff &= 0xFFFFFF;

        int expValue = buff - (defense >> 1);
        expValue = expValue + Game.randomInt(-50, 50) * expValue / 500;
        if (expValue < 0)
            expValue = 1;
        if (isCritical)
        {
            expValue <<= 1;
            Game.scene.showDamage(this, expValue, true);
            Game.scene.flashScreen();
            Game.scene.shakeScreen();
        }
        else
            Game.scene.showDamage(this, expValue, false);
        System.out.println("npc名称=" + name+";npc等级="+level+";npc血量="+maxHp+";arrow攻击力="+m.attackPower+";npc防御力="+defense);
        System.out.println("投掷物造成攻击力="+expValue);
        Config.getInstance().addDamage(expValue);
        hp -= expValue;
        System.out.println(name + ";受到伤害=" + expValue);
        System.out.println(name + ";是否死亡=" + (hp > 0 ? false : true));
        System.out.println(name + ";npchp =" + hp);
        updateHpPercent();
        if (hp <= 0)
        {
            isAttacking = false;
            if (template.getSlot(STATE_DEAD) == null)
            	hp = 1;// 不死怪
            else
            {
            state = STATE_DEAD;
            SoundManager.getInstance().play(29);
            begin();
            }
        }
        else
        {
            if (cannotFlee)
                return;
            if (template.visible )
            	return ;
            // The hurt reaction keeps the current facing, unlike the hero and monster paths.
            if (state != STATE_HURT && state != STATE_ATTACK && template.getSlot(STATE_HURT) != null)
            {
                state = STATE_HURT;
                isAttacking = false;
                segmentIndex = 0;
                begin();
            }
        }
    }

    /**
     * @function 面向攻击者
     * @param ws    被面对的对象
     * @return  无
     */
    public void faceTowards(WalkingActor ws)
    {
        //取与对方相反的方向
        if(ws.direction == 0
                || ws.direction == 2) //如果方向朝上 左
            direction = ws.direction + 1;
        else
            direction = ws.direction - 1;
    }

    /*********************************************************************
    ** Name       :  readState
    ** Parameter : @ DataInputStream dataInputstream 读出数据流
    *********************************************************************/
    public void readState(DataInputStream dataInputstream) throws IOException
    {
        // Reads exactly what writeState writes, in the same order. The template must be loaded
        // before applyLevelStats, which uses its formula row and the level just read. Stats are
        // recomputed instead of loaded, so hp comes back full.
        short id			= 			dataInputstream.readShort();
        template 			= 			World.getInstance().loadRole(id); //角色id对应的模板
        level 				= 			dataInputstream.readByte() & 0xFF; //怪物等级
        x 					= 			dataInputstream.readShort(); //X
        y 					= 			dataInputstream.readShort(); //Y
        direction 			= 			dataInputstream.readByte(); //方向
        name 				= 			dataInputstream.readUTF(); //名字
        hostile 				= 			dataInputstream.readBoolean(); //是否为敌方  npc
        looping 			= 			dataInputstream.readBoolean();
        // The dirty bit set here is overwritten by the full stateFlags read at the end.
        setDirty(dataInputstream.readBoolean());
        currentAction 				= 			dataInputstream.readByte();//头顶状态图标

        state 		= 			STATE_STAND;
        begin();//动作开始
        applyLevelStats(); //等级属性

        // x fills the high 16 bits and y the low 16. y is masked so a negative y cannot spill into
        // x. Example: (300, 200) packs to 19661000.
        spawnPos 			= 			x << 16 | y & 0xFFFF; //出生点转换

        talkScript 			= 			World.readScript(dataInputstream); //对话脚本
        deathScript 		= 			World.readScript(dataInputstream); //死亡脚本
        canTalk 			= 			dataInputstream.readBoolean();

        if (dataInputstream.readBoolean())
        {
            short animId = dataInputstream.readShort();
            short seqId = dataInputstream.readShort();
            finished = dataInputstream.readBoolean();
            hasNext = dataInputstream.readBoolean();
            // The current animation and sequence are kept in nextAnimSet and nextSeqId before
            // the saved animation replaces them; onTick stays idle while nextAnimSet is set.
            nextAnimSet = animSet;
            nextSeqId = this.seqId;
            SpriteRegistry.getInstance().load(animId, this);
            this.seqId = seqId;
            rewind();
        }

        // The whole flags word is replaced last, bringing back the suspended, dirty and
        // death-handled bits as they were saved.
        stateFlags = dataInputstream.readShort();
    }

    /**
    ** Name       :  writeState
    ** Parameter : @ DataOutputStream dataOutputstream
     * @throws IOException
    *********************************************************************/
    public void writeState(DataOutputStream dataOutputstream) throws IOException
    {
        // Any change to the order or width of these fields must be made in readState too.
        dataOutputstream.writeShort(template.id);
        dataOutputstream.writeByte(level & 0xFF);

        // Hostile monsters, active templates and templates with no segments save their current
        // position. The others save their spawn point, so they reload there.
        if (hostile || template.active || template.segments == null || template.segments.length == 0)
        {
            dataOutputstream.writeShort(x);
            dataOutputstream.writeShort(y);
        }
        else
        {
            dataOutputstream.writeShort(spawnPos >> 16 & 0xFFFF);
            dataOutputstream.writeShort(spawnPos & 0xFFFF);
        }

        dataOutputstream.writeByte(direction);
        dataOutputstream.writeUTF(name);
        dataOutputstream.writeBoolean(hostile);
        dataOutputstream.writeBoolean(looping);
        // Bit 5 is stored here and read back through setDirty in readState.
        dataOutputstream.writeBoolean(isDirty());
        dataOutputstream.writeByte(currentAction);

        World.writeScript(dataOutputstream, talkScript);
        World.writeScript(dataOutputstream, deathScript);

        dataOutputstream.writeBoolean(canTalk);
        // The animation block is written only while nextAnimSet is pending. readState loads this
        // animation back and puts the animation it held before loading into nextAnimSet.
        if (nextAnimSet != null)
        {
            dataOutputstream.writeBoolean(true);
            dataOutputstream.writeShort(animSet.id);
            dataOutputstream.writeShort(seqId);
            dataOutputstream.writeBoolean(finished);
            dataOutputstream.writeBoolean(hasNext);
        }
        else
            dataOutputstream.writeBoolean(false);
        dataOutputstream.writeShort(stateFlags);
    }


    Image stateIcons;                       /* 状态图标 */
    private boolean flashPending = false;
    private boolean flashFlag = false;
    /**
     * State ids used both for state and for template.getSlot; STATE_COUNT is how many there are.
     */
    final int STATE_IDLE = 0;
    final int STATE_MOVE = 1;
    final int STATE_STAND = 2;
    final int STATE_ATTACK = 3;
    final int STATE_HURT = 4;
    final int STATE_FLEE = 5;
    final int STATE_SKILL = 6;
    final int STATE_DEAD = 7;
    final int STATE_COUNT = 8;
    private int bonusValue = 0;           /* 移动速度加成 */
    /**
     * Fields of a one-shot outline set by setFlash and cleared once drawFlash has drawn it.
     */
    private int flashX;
    /* 脉冲效果:用颜色包围角色 */
    private int flashY;
    private int flashWidth;
    private int flashHeight;
    private int flashColor;
    private int[] flashPattern;
    private boolean flashDashed;
    int hitType = 0; /* 击杀方式(统计用) */

    /**
     * @function 设置脉冲效果
     * @param left      X座标
     * @param top       Y座标
     * @param width     宽
     * @param height    高
     * @param color     填充颜色
     * @param pattern   边框颜色
     * @param far       是否在角色之后绘制
     * @param dir       方向, 2/3时边框为横线
     * @return  无
     */
    public void setFlash(int left, int top, int width, int height, int color, int[] pattern, boolean far, int dir)
    {
        // Only one flash can be pending. A second call before the next paint replaces the first.
        // far true draws it after the body, false before it.
        flashPending = true;
        flashFlag = far;
        flashX = left;
        flashY = top;
        flashWidth = width;
        flashHeight = height;
        flashColor = color;
        flashPattern = pattern;
        flashDashed = dir == 2 || dir == 3;
    }

    /**
     * @function 绘制脉冲效果
     * @param g		绘图对象
     * @param xi			视口X座标
     * @param yi			视口Y座标
     * @param far	是否在角色之后绘制
     * @return  无
     */
    private void drawFlash(Graphics g, int xi, int yi, boolean far)
    {
        // paint calls this twice, once for each far value, so the matching pass draws the flash
        // and clears it.
        if (flashPending && flashFlag == far)
        {
            flashPending = false;
            g.setColor(flashColor);

            int xj = flashX - xi;
            // Drawn 5 px lower than the stored top.
            int yj = flashY - yi + 5;
            g.fillRect(xj, yj, flashWidth, flashHeight);

            // Each pattern colour draws two lines, one pixel further in per entry, from opposite
            // edges, which builds a nested border. Example: width 20 with two colours in vertical
            // mode puts colour 0 at columns 0 and 19 and colour 1 at 1 and 18. flashPattern must
            // not be null.
            for (int i = 0; i < flashPattern.length; i++)
            {
                g.setColor(flashPattern[i]);
                if (flashDashed)
                {
                    g.drawLine(xj, yj + i,
                                flashWidth + xj - 1, yj + i);
                    g.drawLine(xj, flashHeight + yj - i - 1,
                                flashWidth + xj - 1, flashHeight + yj - i - 1);
                }
                else
                {
                    g.drawLine(xj + i, yj,
                                xj + i, flashHeight + yj - 1);
                    g.drawLine(flashWidth + xj - i - 1, yj,
                                flashWidth + xj - i - 1, flashHeight + yj - 1);
                }
            }
        }
    }

    /**
     * @function 从数组中去除另一个怪仍在使用的图片
     * @param ws    使用图片的怪
     * @param array 被去除的数组
     * @return  去除后的数组
     */
    private short[] filterAllowedTargets(Monster ws, short[] array)
    {
        // Returns a new array of the same length with the ids from array that ws's image set does
        // not use, packed at the front and followed by zeros. Example: [5,7,9] against a set using
        // 7 gives [5,9,0]. dispose reads a leading 0 as nothing left to release.
        int j = 0;
        short[] retArray = new short[array.length];

        ImageSet imageset = (ImageSet)SpriteRegistry.getInstance().cache.get(
                                    ws.animSet.id);
        if (imageset.single)
        {
            for (int i = 0, len = array.length; i < len; i++)
            {
                if (array[i] != imageset.singleId)
                {
                    retArray[j] = array[i];
                    j++;
                }
            }
        }
        else
        {
            short[] ids = imageset.ids;
            for (int i = 0, len = array.length; i < len; i++)
            {
                boolean flag = true;
                for (int k = 0, len2 = ids.length; k < len2; k++)
                {
                    if (array[i] == ids[k])
                    {
                        flag = false;
                        break;
                    }
                }
                if (flag)
                {
                    retArray[j] = array[i];
                    j++;
                }
            }
        }
        return retArray;
    }

    /**
     * @function 设置头顶状态图标, 超出范围时为0
     * @param action 图标类型
     * @return  无
     */
    public void setCurrentAction(int action)
    {
        // Only values of 8 and above reset to 0. drawStateIcon maps 1 to 7 onto icons, and 0 means
        // none.
        if (action >= 8)
            currentAction = 0;
        else
            currentAction = action;
    }

    /**
     * @function 怪头上状态图标
     * @param g 绘图对象
     * @param xi 视口X座标
     * @param yi 视口Y座标
     * @return  无
     */
    private void drawStateIcon(Graphics g, int xi, int yi)
    {
        // Hostile monsters never show an icon; the others skip drawing when they have no icon and
        // are not active.
        if (hostile || currentAction == 0 && !active)
            return;
        // Three tables by icon index: the x offset of the icon in the strip, its width, and a
        // downward nudge for the drawn position.
        int face[] =
        {
            0, 35, 60, 86, 110, 136, 162
        };
        int face2[] =
        {
            28, 9, 17, 17, 23, 24, 26
        };
        int face3[] =
        {
            5, 5, 5, 5, 5, 5, 0
        };
        Rect rect = World.getInstance().tempRect;
        getBounds(rect);

        int ix = x - xi;
        int iy = y - yi;
        int index = -1;

        // Action to icon index: 6 gives 0, 1 to 3 keep their value, 7 gives 4 and is drawn 4 px
        // lower, 4 gives 5 and 5 gives 6.
        if (currentAction == 6)
            index = 0;
        else if (currentAction == 2)
            index = 2;
        else if (currentAction == 1)
            index = 1;
        else if (currentAction == 3)
            index = 3;
        else if (currentAction == 7)
        {
            iy += 4;
            index = 4;
        }
        else if (currentAction == 4)
            index = 5;
        else if (currentAction == 5)
            index = 6;

        if (currentAction != 0)
        {
            int height = stateIcons.getHeight();
            // The icon is centred on x, with its bottom above the bounds height and lowered by
            // face3. Example: action 2 picks index 2, cuts 17 px starting at x 60 and draws at ix
            // - 8.
            ImageUtil.drawPart(g,
                            stateIcons,
                            ix - (face2[index] >> 1),
                            iy - rect.getHeight() - height + face3[index],
                            face[index],
                            0,
                            face2[index],
                            height);
        }
        else if (active)
        {
            // With no icon, an active NPC draws the shared talk hint over its head and advances it
            // on each paint.
            Game.scene.talkHint.x = x;
            Game.scene.talkHint.y = y - rect.getHeight();
            Game.scene.talkHint.paint(g, xi, yi);
            Game.scene.talkHint.advanceTick();
            if (Game.scene.talkHint.isLastFrame())
                ;
        }
    }

    @Override
    public void paint(Graphics g, int i, int j)
    {
        // Blocked or non-looping monsters draw nothing.
        if (blocked)
            return;
        if (!looping)
            return;

        // While dying, only the death icon is drawn and advanced. On its last frame isDying
        // clears, and the monster is drawn normally in the same call.
        if (isDying)
        {
            deathIcon.x = x;
            deathIcon.y = y;
            deathIcon.drawAt(g, i, j);
            if (deathIcon.isLastFrame())
            {
                isDying = false;
                deathIcon.resetAnimation();
            }
            else
            {
                deathIcon.advanceTick();
                return;
            }
        }

        // Draw order: the flash behind, the body, the flash in front, the head icon, then the
        // attack effect on top.
        drawFlash(g, i, j, false);

        drawAt(g, i, j);

        drawFlash(g, i, j, true);
        drawStateIcon(g, i, j);

        if (attackEffect != null)
            attackEffect.draw(g, this);
    }

    @Override
    void activate(boolean scene)
    {
        // The sprite is loaded only for a scene start; in both cases the sequence comes from the
        // current slot.
        if (scene)
            SpriteRegistry.getInstance().load(manager.count, this);
        // Slots with more than one step pick a step: 0 when the hero is left of the monster, 1
        // otherwise.
        if (manager.step > 1)
            stepCounter = Game.hero.x < x ? 0 : 1;
        else
            stepCounter = 0;
        seqId = manager.getShort(direction, stepCounter);
        resetAnimation();
    }

    /**
     * @function 判断目标范围在不在范围内
     * @param tx 目标x座标
     * @param ty 目标y座标
     * @param len 距离
     * @return 正在范围则true，否则false
     */
    boolean isInRange(int tx, int ty, int len)
    {
        // A len of 0 means no limit. Otherwise the area is a square of side len centred on the
        // spawn point and clamped to the map. Example: spawn (200,100) with len 64 gives edges
        // 168, 68, 232 and 132, which go to Rect.
        boolean flag = false;
        if (len == 0)
            flag = true;
        else
        {
            int spawnX = spawnPos >> 16 & 0xFFFF;
            int spawnY = spawnPos & 0xFFFF;
            int semiLen = len >> 1;//限制的范围
            int left = spawnX - semiLen;
            int top = spawnY - semiLen;
            int right = spawnX + semiLen;
            int bottom = spawnY + semiLen;

            int x1 = left < 0 ? 0 : left;
            int y1 = top < 0 ? 0 : top;
            int x2 = right > Game.map.pixelWidth ? Game.map.pixelWidth : right;
            int y2 = bottom > Game.map.pixelHeight ? Game.map.pixelHeight : bottom;
            Rect rec = new Rect(x1, y1, x2, y2);
            if (rec.contains(tx, ty))
                flag = true;
        }
        return flag;
    }

    /**
     * @function 判断是否可走到目标
     * @param d 走到的方位
     * @param limit 限制
     * @return 根据情况而定，可以为true, 不能为false
     */
    boolean tryStep(int d, int limit)
    {
        // A zero step from the movement slot means direction d cannot be walked. computeMove
        // overwrites posX and posY even when the test fails, so callers cannot rely on them
        // afterwards.
        boolean flag = false;
        int step = template.slot1.lookup(d);
        if (step != 0)
        {
            computeMove(this, d, step);
            // A limit of 0 skips the range check. The step must then land on a walkable cell, and
            // templates that are not passable must also pass the world collision check.
            if (limit == 0 || isInRange(posX, posY, limit))
            {
                // The shift by 4 turns pixels into 16 px map cells.
                if (Game.map.isWalkable(posX >> 4, posY >> 4))//转为地图格子坐标
                {
                    if (template.passable)
                        flag = true;
                    else
                        flag = World.getInstance().canMoveTo(this, posX, posY);
                }
            }
        }
        return flag;
    }

    /**
     * @function 随机选择可走的方向
     * @return  无
     */
    void chooseDirection(int limit)
    {
        // Tries up to four directions, starting with the current facing.
        int dir = direction;    //朝向
        int avail = 0;
        int max = 4;            /* 0/1/2/3 */

        /* 最多试四次 */
        for (int i = 4; i > 0; i--)
        {
            if (tryStep(dir, limit))
            {
                // A walkable direction is taken only 30 percent of the time; after four tries with
                // none taken, the monster falls back to STATE_STAND.
                if (Game.randomInt(0, 100) < 30)
                {
                    direction = dir;
                    state = STATE_MOVE;
                    begin();
                    return;
                }
            }

            // avail is a bitmask of the directions tried, and max counts those still untried. p
            // picks one at random, and the inner loop walks 0 to 3 to find the p-th untried one.
            // Example: after trying 2, avail is 0100 and max is 3; p 2 picks the second of 0, 1
            // and 3, which is 1.
            avail |= 1 << dir;//记录已试过的方向
            int p = Game.randomInt(1, --max);//在未试过的方向中随机取一个

            /* 检查下一个 */
            for (int j = 0, k = 0; j < 4; j++)
                if ((avail & 1 << j) == 0 && ++k == p)
                    dir = j;
        }
        state = STATE_STAND;
        begin();
    }

    /**
     * @function 按模板类型通知对应层
     * @return  无
     */
    @Override
    public void onStart()
    {
        // All four layer hooks test template.visible first and then locked, so while those flags
        // stay the same the actor is placed, removed and re-added on the same layer.
        if (template.visible)
            Game.frontLayer.place(this, x, y);
        else if (template.locked)
            Game.backLayer.place(this, x, y);
        else
            Game.middleLayer.place(this, x, y);
    }

    /**
     * @function 按模板类型通知对应层
     * @return  无
     */
    @Override
    public void onPause()
    {
        if (template.visible)
            Game.frontLayer.remove(this);
        else if (template.locked)
            Game.backLayer.remove(this);
        else
            Game.middleLayer.remove(this);
    }

    /**
     * @function 按模板类型通知对应层
     * @return  无
     */
    @Override
    public void onResume()
    {
        if (template.visible)
            Game.frontLayer.add(this);
        else if (template.locked)
            Game.backLayer.add(this);
        else
            Game.middleLayer.add(this);
    }

    /**
     * @function 移动到新位置时按模板类型通知对应层
     * @param x 位置x座标
     * @param y 位置y座标
     * @return  无
     */
    @Override
    public void onStep(int x, int y)
    {
        if (template.visible)
            Game.frontLayer.place(this, x, y);
        else if (template.locked)
            Game.backLayer.place(this, x, y);
        else
            Game.middleLayer.place(this, x, y);
    }

    /**
     * @function 寻路移动到目标位置
     * @param x 位置x座标
     * @param y 位置y座标
     * @return  无
     */
    public void moveTo(int x, int y)
    {
    	System.out.println(this.x + "," + this.y + "," + x + "," + y);
        // The path search works on 16 px cells and honours passable templates. It yields one
        // direction, which becomes the facing for STATE_MOVE.
        int d = Game.map.findPathDirection(this, this.x >> 4, this.y >> 4, x >> 4, y >> 4, template.passable);

            // 10 means there is no path; direction and state are then left unchanged.
            if (d == 10)//无路可走
                return;
            direction = d;
            state = STATE_MOVE;
            begin();
    }


    /**
     * @function 步行到目标位置
     * @param tx 目标X座标
     * @param ty 目标Y座标
     * @return  无
     */
    public void steerTo(int tx, int ty)
    {
        // Turns the monster toward the target and snaps the last short distance. It does not set
        // STATE_MOVE itself; reaching the target sets STATE_STAND.
        int dx = tx - x;    /* dx： 目标x和自己的x的距离 */
        int dy = ty - y;

        if (dx == 0 && dy == 0)        /* 目标位置和自己相同 */
        {
            if (state != STATE_STAND)
            {
                state = STATE_STAND;
                begin();
            }
        }
        else
        {
            // An axis closer than one step of speed is finished by jumping posX or posY onto the
            // target and telling the layer. Example: speed 4 and dx 3 set posX to tx and treat dx
            // as 0.
            if (Math.abs(dx) < speed && dx != 0)//dx的绝对值比速度小，但dx！=0；
            {
                posX = tx;//自己的目标x放在目标的x位
                posY = y;//自己的目标y放在自己的y位上
                onStep(posX, posY);
                dx = 0;
            }
            if (Math.abs(dy) < speed && dy != 0)
            {
                posY = ty;
                posX = x;
                onStep(posX, posY);
                dy = 0;
            }
            if (dx == 0 && dy == 0)
            {
                if (state != STATE_STAND)
                {
                    state = STATE_STAND;
                    begin();
                }
            }
            else
            {
                // Horizontal distance is closed first; the vertical facing is used only once dx is
                // 0. Directions are 0 up, 1 down, 2 left and 3 right, and refresh runs only when
                // the facing changes.
                if (dx != 0)
                {
                	int d = x < tx ? 3 : 2;/* 目标在右边朝右, 否则朝左 */
                    if (d != direction)
                    {
                        direction = d;
                        refresh();
                    }
                }
                else if (dy != 0)//纵向移动
                {
                    int d = -1;
                    d = y < ty ? 1 : 0;
                    if (d != direction)
                    {
                        direction = d;
                        refresh();
                    }
                }
            }
        }
    }



    /**
     * @function 计算位置
     * @return  无
     */
    @Override
    public void getAttackBox(Rect r)
    {
        // Frame 5 of the hero's readyEffectB template hits the whole screen: the screen area is
        // placed at the camera origin and made relative to this actor.
        if(template == Game.hero.readyEffectB && frameIndex == 5)
        {
            r.copyFrom(BaseCanvas.fullArea);
            r.translate(Game.scene.cameraX, Game.scene.cameraY);
            r.translate(-super.x, -super.y);
        }
        else
            animSet.getAttackRect(seqId, frameIndex, r);
    }

    /**
     * @function 每帧更新
     * @return  无
     */
    @Override
    public void onTick()
    {
        // The early returns freeze the monster for this tick: a blocking cutscene, a non-looping
        // monster, a pending animation restore, or the death icon.
        if (Game.scene.cutsceneActive && Game.scene.cutsceneBlocking)
            return;
        if (!looping)
            return;
        if (nextAnimSet != null)
            return;

        if (isDying)
            return;

        // After a death (suspended but not yet handled), each tick retries updateDead until it
        // marks the death handled.
        if (isSuspended() && !isDeathHandled())
        {
        	System.out.println("Npc:" + name + "挂了");
            updateDead();
            return;
        }
        // Templates whose endIndex is 11 have hp and maxHp forced to 1 on every tick.
        if (template.endIndex == 11)
        {
        	setHp(1);
        }
        updateNearPlayer();

        //容错处理
        if (attackEffect != null && !attackEffect.active)
            attackEffect = null;
        applyAttackEffect();
        // Behaviour and movement run only while the visible flag is clear.
        if (!visible)
        {
            // The template updates behaviour only outside the hurt and dead states. A hostile
            // monster needs an active, unpaused fight; any other monster needs a template that is
            // not active and must not be the current talker. The first such tick stamps aliveSince
            // for the boss timer.
            if(state != STATE_HURT && state != STATE_DEAD
            && ((hostile && Game.scene.fightMode != 0 && !Game.scene.fightPaused) || (!hostile && !template.active && Game.scene.talker != this)))
            {
            	if (aliveSince == 0)
            		aliveSince = System.currentTimeMillis();//从1970.1.1到现在的毫秒数
            	template.update(this);
            }
            // Movement runs whether or not the template updated, in this priority: following a
            // target, then scripted steps, then its own movement slot.
            if (following)
            {
            		manager.apply(this);
    				moveToTarget(template.visible, false);
            }
            else if (hasSteps)
            {
            		manager.apply(this);
    				step(template.visible, false);
            }
            else
            {
                doMovement();
            }
        }
    }

    /**
     * @function 过程中的设置效果
     * @return  无
     */
    private void applyAttackEffect()
    {
        if (hp > 0 && attackEffect != null)
            attackEffect.apply(this);
    }

    /**
     * @function 动作结束的时候触发
     * @return  无
     */
    @Override
    void onSequenceEnd()
    {
        // A finished dead sequence, or any sequence while suspended, sets the suspended bit so
        // onTick moves on to updateDead. Hurt and flee return to standing, and every other state
        // loops its animation.
        manager.apply(this);
        if (state == STATE_DEAD || isSuspended())
        {
            setSuspended(true);
            isAttacking = false;
        }
        else if (state == STATE_HURT || state == STATE_FLEE)
        {
            state = STATE_STAND;
            begin();
        }
        else
            resetAnimation();
    }

    /**
     * @function 动画帧推进, 换帧时播放该帧的特效
     * @return  无
     */
    @Override
    public void tick()
    {
        // Frame codes fire when the frame changes, not on every tick, so a frame held over several
        // ticks runs its code only once on entry.
        int last = frameIndex;
        tickAnimation();

        if (frameIndex != last)
        {
            // A negative value means this frame has no code.
            int code = manager.find(stepCounter, frameIndex);
            if (code >= 0)
            	Game.scene.onNpcFrameCode(code, this);
        }
    }

    /**
     * @function 使怪物血量达到某个血量
     * @param n	血量数
     * @return  无
     */
    public void setHp(int n)
    {
        // Sets hp and maxHp together, so the bar is full afterwards. A value of 0 or less empties
        // hp but keeps maxHp.
        if (n <= 0)
        {
            hp = 0;
            hpPercent =0;
            return;
        }
        hp = n;
        maxHp = n;
        hpPercent = (hp * 100) / maxHp;
    }

    public void setSpawnPos(int j, int k)
    {
        // Same packing as readState: j in the high half and k masked into the low half.
        spawnPos = j << 16 | k & 0xFFFF;
    }

    /**
     * @function 回到出生点复活
     * @return  无
     */
    public void respawn()
    {
        // Brings back a dead or suspended monster: full hp, the spawn position, cleared suspended
        // and death-handled bits, the standing state, and its layer again through onResume.
        attackEffect = null;
        visible = false;
        state = STATE_STAND;
        hp = maxHp;
        updateHpPercent();
        x = spawnPos >> 16 & 0xffff;
        y = spawnPos & 0xffff;
        setSuspended(false);
        setDeathHandled(false);
        begin();
        onResume();
    }

    /**
     * @function 释放资源, 没有其它同模板的怪时释放其图片
     * @return  无
     */
    @Override
    public void dispose()
    {
        // Hero effect templates and slot kind 97 skip all of this. Otherwise the image set's ids
        // are released only when no other monster uses this template, and even then ids that any
        // other monster's image set uses are kept.
        if (template != null && template != Game.hero.readyEffectA && template != Game.hero.readyEffectB && template.slot1.kind != 97)
        {
            state = STATE_STAND;
            begin();
            World world = World.getInstance();
            ImageSet imageset = (ImageSet)SpriteRegistry.getInstance().cache.get(animSet.id);
            short[] images;
            if (imageset.single)
                images = new short[] { imageset.singleId };
            else
                images = imageset.ids;

            boolean lastOfTemplate = true;
            for (int i = 0, n = world.npcCount; i < n; i++)
            {
                Monster m = world.npcs[i];
                if (m != this && m.template != null && m.template == template)
                {
                    lastOfTemplate = false;
                    break;
                }
            }
            if (lastOfTemplate)
            {
                for (int i = 0, n = world.npcCount; i < n; i++)
                {
                    Monster m = world.npcs[i];
                    if (m != this && m.template != null)
                    {
                        images = filterAllowedTargets(m, images);
                        // A leading 0 after filtering means every id is still in use, so the scan
                        // stops.
                        if (images[0] == 0)
                            break;
                    }
                }
                for (int i = 0, n = images.length; i < n; i++)
                {
                    if (images[i] != 0)
                        ImageCache.getInstance().release(images[i]);
                }
            }
            // With template cleared, the template scans in later dispose calls skip this monster.
            template = null;
            SpriteRegistry.getInstance().release(animSet);
            if (nextAnimSet != null)
            {
                SpriteRegistry.getInstance().release(nextAnimSet);
                SpriteRegistry.getInstance().release(animSet);
            }
            return;
        }
    }

    /**
     * @function 读取等级公式表 /level.dat: s2 行数, s2 每行个数, 之后按行排列的 s2 数值
     * @return  无
     */
    static void loadLevelFormulas()
    {
        try
        {
            // The table is rows * stride shorts stored flat, so row r, column c is at r * stride +
            // c. On any exception the trace is printed and the globals keep whatever was already
            // assigned.
            DataInputStream in = ImageUtil.openResource("/level.dat");
            Game.formulaCount = in.readShort();
            Game.formulaStride = in.readShort();
            Game.levelFormulas = new int[Game.formulaCount * Game.formulaStride];
            for (int i = 0; i < Game.levelFormulas.length; i++)
                Game.levelFormulas[i] = in.readShort();
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @function 根据等级计算属性
     * @return  无
     */
    public void applyLevelStats()
    {
        int baseIdx;
        //默认取最后一个公式, 模板指定了有效公式时用模板的
        int segIdx = Game.formulaCount - 1;
        // startIndex can select only rows 0 to formulaCount - 2; any other value falls back to the
        // last row.
        if (template.startIndex < Game.formulaCount - 1 && template.startIndex >= 0)
        	segIdx = template.startIndex;
        baseIdx = segIdx * Game.formulaStride;
        // Columns 0 to 7 of a row hold base and per-level pairs for hp, attack, defense and exp,
        // then a level threshold and bonus hp per level, so the stride must be at least 10.
        // Example: row 100,20,10,3,5,2,8,4,30,10 at level 35 gives hp 800, attack 115, defense 75
        // and exp 148, and 35 >= 30 adds 350 hp for 1150.
        maxHp = hp = Game.levelFormulas[baseIdx] + level * Game.levelFormulas[baseIdx + 1];
        attackPower = Game.levelFormulas[baseIdx + 2] + level * Game.levelFormulas[baseIdx + 3];
        defense = Game.levelFormulas[baseIdx + 4] + level * Game.levelFormulas[baseIdx + 5];
        expReward = Game.levelFormulas[baseIdx + 6] + level * Game.levelFormulas[baseIdx + 7];
        if (level - Game.levelFormulas[baseIdx + 8] >= 0)
            maxHp = hp += Game.levelFormulas[baseIdx + 9] * level;
        System.out.println(name + ":maxHp = " + maxHp + ";lv="+level+";formulaIndex="+segIdx);
        // hp equals maxHp at this point, so the bar starts full.
        hpPercent = 100;
    }

    /**
     * @function 返回实际攻击力
     * @return  攻击力
     */
    public int getAttackPower()
    {
        int buff = attackPower;
        // Only action type 2 adds a percentage: attack 200 with 25 percent gives 250.
        if (actionType == 2 && buffPercent > 0)
            buff = buff + (buffPercent * buff / 100);
        return buff;
    }

    /**
     * @function 丢出宝箱,经验,钱
     * @return  无
     */
    private void dropRewards()
    {

        // Map 0 and monsters already marked dead give nothing.
        if (Game.map.mapId == 0)
            return;
        if (isDead)
            return;  //已经死过了
        Hero player = Game.hero;
        System.out.println("npc："+name + "死亡掉落");
        int exp = expReward;
        if (BigSmsGuard.doubleExpOpened)
        	exp = exp * 2;
        // Non-boss monsters give a fifth of the exp when the hero is 10 or more levels above them.
        // Example: 148 exp, doubled to 296, becomes 59 for an over-levelled hero.
        if (!template.boss)
        {
        	int lvGap = player.getLevel() - level;
        	if (lvGap >= 10)
        		exp = exp / 5;
        }
        player.gainExperience(exp); //添加经验

        int gold = 0;
        // An endIndex of 0 means no gold. Otherwise gold is endIndex plus twice the level, so 50
        // at level 35 gives 120, or 240 when doubled.
        if (template.endIndex != 0)
            gold = template.endIndex + (level << 1);//金币基数加上两倍等级

        if (BigSmsGuard.doubleMoneyOpened)
        gold *= 2;
        player.addGold(gold);//添加金币
        // The message joins text entries 24 and 83 with the amount and is shown only when the
        // amount is non-zero.
        StringBuffer sb = new StringBuffer();
        final TextTable txt = TextTable.getInstance();
        txt.appendTo((short) 24, sb); //获得金币：数目
        txt.appendTo((short) 83, sb);

        sb.append(gold);

        if(gold!=0)
        	Game.scene.showMessage(sb.toString().toCharArray());//输出到提示面板



        // entries holds five shorts per drop: item id, a field not read here, chance in percent,
        // minimum level and maximum level, where 0 turns a level bound off. A drop happens when
        // the roll is at or below the chance, and it places a pickup at the monster's position.
        for (int i = 0, n = template.entries.length; i < n; i += 5)//产生道具
        {
            if (template.entries[i+3] != 0 && level  < template.entries[i+3])
                continue;
            if (template.entries[i+4] != 0 && level > template.entries[i+4])
                continue;

            int chance = Game.randomInt(0, 100);
            if (chance <= template.entries[i+2])
            {
            	short itemId = template.entries[i];
                ItemInfo item = Game.getItemInfo(itemId);
                Game.map.addBubble(itemId, item.kind, item.iconIndex, x, y);
            }
        }

        //怪物信息统计
        if(!isDead) Game.addStat("杀敌", 1);

        // The hitType of the last hit picks the weapon statistic; 0 adds none.
        if(hitType == 1)
            Game.addStat("匕首杀敌", 1);
        else if(hitType == 2)
            Game.addStat("火枪杀敌", 1);
        else if(hitType == 3)
            Game.addStat("盾牌杀敌", 1);
        else if(hitType == 4)
            Game.addStat("大炮杀敌", 1);
    }
}
