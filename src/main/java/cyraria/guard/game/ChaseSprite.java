/*
 * Moves a thrown or fired item each tick according to its ItemDef. Homing items step straight
 * toward the middle of the hero, and the others move diagonally by direction using speedX and
 * speedY. onTick runs the item's life: after a collision it switches once to the hit animation.
 * Otherwise it stops at the screen edge or at a range margin, moves, and expires after
 * def.lifetimeMs since spawnTime. When it stops, alive is cleared and any listener is called once
 * and then dropped. Animation sequences come from manager: onSequenceEnd plays its steps in order,
 * and tick passes frame codes to the scene.
 */
package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;

public class ChaseSprite extends WalkingActor {
	/**
	 * Scratch rectangle for the hero's bounds in stepToward.
	 */
	private static Rect tmpPoint2 = new Rect();
	long spawnTime;
	boolean collided;
	private int rangeX;
	private int rangeY;
	ItemDef def;
	int speedX;
	int speedY;
	/**
	 * Selects which direction mapping move and clampSpeed use; aimAtHero clears it for equal
	 * nonzero speeds.
	 */
	boolean symmetric = true;
	boolean alive = true;

	private void stepToward() {
		Game.hero.getBounds(tmpPoint2);
		int targetX = Game.hero.x;
		// aim at the vertical middle of the hero's frame
		int targetY = Game.hero.y - (tmpPoint2.getHeight() >> 1);

		int offsetX = this.speedX;
		int offsetY = this.speedY;
		int deltaX = Math.abs(targetX - this.x);
		int deltaY = Math.abs(targetY - this.y);
		// For the first second after spawn, the slower axis is scaled by the distance ratio so the
		// item moves on a straight line. With speeds 6,6 and distances 30,60, speedX becomes
		// 6*30/60 = 3. The stored speeds are restored below unless the item arrives.
		if(MainCanvas.frameStartMs - this.spawnTime < 1000L) {
			if(deltaX < deltaY) {
				this.speedX = this.speedX * Math.abs(targetX - this.x) / Math.abs(targetY - this.y);
			}

			if(deltaY < deltaX) {
				this.speedY = this.speedY * Math.abs(targetY - this.y) / Math.abs(targetX - this.x);
			}
		}

		// An axis within one step of the target snaps to it, and when both axes snap the item has
		// arrived.
		int nextX = targetX;
		int nextY = targetY;
		if(deltaX > this.speedX) {
			nextX = this.x + (targetX > this.x ? this.speedX : -this.speedX);
		}

		if(deltaY > this.speedY) {
			nextY = this.y + (targetY > this.y ? this.speedY : -this.speedY);
		}

		if(nextX == targetX && nextY == targetY) {
			// Outside a script an arriving item leaves the layer; inside one it stays and its
			// listener is notified once.
			if(Game.currentScript == null) {
				Game.frontLayer.remove(this);
			} else if(this.listener != null) {
				this.listener.run(deltaY, this.direction, this.name);
				this.listener = null;
			}

			this.alive = false;
		} else {
			this.speedX = offsetX;
			this.speedY = offsetY;
			Game.frontLayer.place(this, nextX, nextY);
		}

	}

	public void setDirection(int d) {
		this.direction = d;
		this.loadAnimation();
	}

	public void init(ItemDef def) {
		this.def = def;
		this.speedX = def.model.lookup(0);
		this.speedY = def.model.lookup(2);
		this.manager = def.model;
		// Item 92 gets a fixed 40 by 80 margin that onTick uses to halt it.
		if(def.id == 92) {
			this.setRange(40, 80);
		}

	}

	public void followTarget(AnimatedSprite sprite) {
		int x;
		int y;
		// Hidden items start at the screen centre in world coordinates, unique items 2 below the
		// hero, and others on the given sprite. Stackable items that are not aimed also face
		// direction 1.
		if(this.def.hidden) {
			x = (BaseCanvas.screenWidth >> 1) + Game.scene.cameraX;
			y = (BaseCanvas.screenHeight >> 1) + Game.scene.cameraY;
			Game.frontLayer.place(this, x, y);
		} else if(this.def.unique) {
			x = Game.hero.x;
			y = Game.hero.y + 2;
			Game.frontLayer.place(this, x, y);
		} else {
			Game.frontLayer.place(this, sprite.x, sprite.y);
			if(!this.def.aimed && this.def.stackable) {
				this.direction = 1;
			}
		}

	}

	@Override
	public void paint(Graphics g, int offsetX, int offsetY) {
		WalkingActor hero;
		if(this.def.drawsLine()) {
			hero = Game.hero;
			// These items draw a red (0xFF0000) line to the player.
			g.setColor(16711680);
			g.drawLine(this.x - offsetX, this.y - offsetY, hero.x - offsetX, hero.y - offsetY);
		}

		this.drawAt(g, offsetX, offsetY);
	}

	public boolean onCollide(Hero other) {
		// Hero.takeProjectileHit lets only the first hit of a non-piercing item through. An effect
		// that is still active on the hero is not replaced. The result is always false.
		if(this.def.stackable) {
			if(this.def.effect != null && (Game.hero.shieldEffect == null || !Game.hero.shieldEffect.active)) {
				Game.hero.shieldEffect = this.def.effect.clone();
			}

			this.collided = true;
			if(!this.def.hidden && !this.def.unique) {
				Game.frontLayer.place(this, Game.hero.x, Game.hero.y);
			}
		}

		return false;
	}

	public void setRange(int w, int h) {
		this.rangeX = w;
		this.rangeY = h;
	}

	int getAttackPower() {
		return this.attackPower;
	}

	protected void move() {
		int nextX = 0;
		int nextY = 0;
		// Speeds are ordered for the direction before moving.
		this.clampSpeed();
		if(this.def.homing) {
			this.stepToward();
		} else {
			// Symmetric mapping: 0 moves +x,-y, 2 moves -x,+y, and 1 and 3 both move +x,+y. The
			// other mapping gives each direction its own quadrant: 0 is -x,-y, 1 is +x,+y, 2 is
			// -x,+y and 3 is +x,-y.
			if(this.symmetric) {
				switch(this.direction) {
				case 0:
					nextX += this.speedX;
					nextY += -this.speedY;
					break;
				case 1:
					nextX += this.speedX;
					nextY += this.speedY;
					break;
				case 2:
					nextX += -this.speedX;
					nextY += this.speedY;
					break;
				case 3:
					nextX += this.speedX;
					nextY += this.speedY;
				}
			} else {
				switch(this.direction) {
				case 0:
					nextX += -this.speedX;
					nextY += -this.speedY;
					break;
				case 1:
					nextX += this.speedX;
					nextY += this.speedY;
					break;
				case 2:
					nextX += -this.speedX;
					nextY += this.speedY;
					break;
				case 3:
					nextX += this.speedX;
					nextY += -this.speedY;
				}
			}

			this.posX = nextX + this.x;
			this.posY = nextY + this.y;
			Game.frontLayer.place(this, this.posX, this.posY);
		}

	}

	@Override
	public void onTick() {
		if(this.alive) {
			// Switches to the hit animation once, via state 7. onSequenceEnd then ends the sprite
			// when that animation finishes.
			if(this.collided && this.state != 7 && this.def.hitAnimation != null && !this.def.hitAnimation.isStatic()) {
				this.state = 7;
				this.manager = this.def.hitAnimation;
				this.begin();
				System.out.println("arrow logic 1");
			} else {
				int posX = this.x - Game.scene.cameraX;
				int posY = this.y - Game.scene.cameraY;
				// Items with no range end once they leave the screen. Ranged items instead zero
				// their speed near the edge they head for. For example, direction 1 with rangeY 80
				// on a 320-high screen halts once posY exceeds 240.
				if(this.def.stackable && !this.def.hidden && this.rangeX == 0 && this.rangeY == 0) {
					if(posX < 0 || posX > BaseCanvas.screenWidth ||
							posY < 0 || posY > BaseCanvas.screenHeight) {
						this.alive = false;
						if(this.listener != null) {
							this.listener.run(posY, this.direction, this.name);
							this.listener = null;
						}

						System.out.println("arrow logic 2:" + posX + "," + posY);
						return;
					}
				} else if((this.rangeX != 0 || this.rangeY != 0) &&
						(this.direction == 0 && posY < this.rangeY ||
								this.direction == 1 && posY > BaseCanvas.screenHeight - this.rangeY ||
								this.direction == 2 && posX < this.rangeX ||
								this.direction == 3 && posX > BaseCanvas.screenWidth - this.rangeX)) {
					// Item 92 halting also ends the hero's active skill.
					if(this.def.id == 92 && Game.hero.skillActive) {
						Game.hero.skillActive = false;
					}

					this.speedY = this.speedX = 0;
				}

				this.move();
				// The alive check keeps the listener from firing a second time when stepToward has
				// already ended the item.
				if(MainCanvas.frameStartMs - this.spawnTime >= this.def.lifetimeMs && this.alive) {
					this.alive = false;
					if(this.listener != null) {
						this.listener.run(0, 0, null);
						this.listener = null;
					}
				}
			}
		}

	}

	@Override
	public void resetAnimation() {
		this.frameIndex = 0;
		this.frameTick = 0;
		this.lastFrame = this.animSet.getSequenceLength(this.seqId) - 1;
		this.loadFrameLength();
	}

	@Override
	public void onStart() {
		Game.frontLayer.place(this, this.x, this.y);
	}

	/**
	 * In symmetric mode, directions 0 and 1 put the smaller speed on x and the larger on y, and 2
	 * and 3 the reverse. Speeds 5,2 become 2,5 for direction 1, and speeds 2,5 become 5,2 for
	 * direction 3. Homing items copy a nonzero speed into a zero axis so that stepToward moves on
	 * both.
	 */
	public void clampSpeed() {
		int vx = this.speedX;
		int vy = this.speedY;
		if(this.symmetric) {
			switch(this.direction) {
			case 0:
			case 1:
				this.speedX = vx > vy ? vy : vx;
				this.speedY = vx >= vy ? vx : vy;
				break;
			case 2:
			case 3:
				this.speedX = vx < vy ? vy : vx;
				this.speedY = vx <= vy ? vx : vy;
			}
		}

		if(this.def.homing) {
			this.speedX = this.speedX == 0 ? this.speedY : this.speedX;
			this.speedY = this.speedY == 0 ? this.speedX : this.speedY;
		}

	}

	public void aimAtHero() {
		// Applies only to stackable, non-homing aimed items.
		if(this.def.stackable && !this.def.homing && this.def.aimed) {
			int deltaX = Game.hero.x - this.x;
			int deltaY = Game.hero.y - this.y;
			int absX = Math.abs(deltaX);
			int absY = Math.abs(deltaY);
			// Zero distances become 1 so the ratios below never divide by zero.
			if(absX == 0) {
				++absX;
			}

			if(absY == 0) {
				++absY;
			}

			this.symmetric = true;
			// Equal speeds switch to the quadrant mapping facing the hero. Two zero speeds return
			// early, leaving symmetric true.
			if(this.speedX == this.speedY) {
				if(this.speedX == 0) {
					return;
				}

				this.symmetric = false;
			}

			if(this.symmetric) {
				this.clampSpeed();
			} else {
				if(deltaX < 0 && deltaY < 0) {
					this.setDirection(0);
				} else if(deltaX < 0 && deltaY > 0) {
					this.setDirection(2);
				} else if(deltaX > 0 && deltaY < 0) {
					this.setDirection(3);
				} else {
					this.setDirection(1);
				}

				// The longer axis is scaled by the distance ratio: speeds 4,4 with distances 90
				// and 30 give speedX 4*90/30 = 12.
				if(absX > absY) {
					this.speedX = absX * this.speedY / absY;
				} else {
					this.speedY = absY * this.speedX / absX;
				}
			}
		}

	}

	public void loadAnimation() {
		// Loads the sprite set numbered by manager.count, then takes step 0's sequence for the
		// current direction.
		SpriteRegistry.getInstance().load(this.manager.count, this);
		this.seqId = this.manager.getShort(this.direction, 0);
		this.resetAnimation();
	}

	@Override
	public void tick() {
		byte prevFrameIndex = this.frameIndex;
		this.tickAnimation();
		if(this.frameIndex != prevFrameIndex) {
			// Only a change of frame triggers a lookup, so each code reaches the scene once per
			// frame entered.
			int code = this.manager.find(this.stepCounter, this.frameIndex);
			if(code >= 0) {
				Game.scene.onThrownFrameCode(code);
			}
		}

	}

	@Override
	void onSequenceEnd() {
		// The hit animation ends the item. Other steps play in order, each applying the manager's
		// per-frame values. After the last step, stepCounter stays put, so that step replays
		// before the superclass handling runs.
		if(this.manager == this.def.hitAnimation) {
			this.alive = false;
		} else if(this.stepCounter < this.manager.step - 1) {
			++this.stepCounter;
			this.seqId = this.manager.getShort(this.direction, this.stepCounter);
			this.resetAnimation();
			this.manager.apply(this);
		} else {
			this.manager.apply(this);
			this.resetAnimation();
			super.onSequenceEnd();
		}

	}
}
