/*
 * An abstract animated sprite that walks in four directions, either along waypoints (startPath,
 * then moveToTarget each tick) or along scripted step segments (setSteps, then step each tick).
 * Both modes compute the next position into posX/posY with computeMove and hand it to one of three
 * game layers through dispatchMove. A switch between moving and idle calls begin, which rebuilds
 * and registers the animation, while a change of facing only calls refresh. resetAnimation can
 * also swap in a queued animation set.
 */
package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;

public abstract class WalkingActor extends AnimatedSprite {

	String name = null;
	int state = 2;// 1 moving, 2 idle
	int direction = 1;// 0 up, 1 down, 2 left, 3 right

	boolean looping = true;
	Animation manager;

	TileMap	nextAnimSet;
	short nextSeqId;
	Script listener;
	boolean	hasNext;

	int	gridSize;
	int	frameDelay;

	int	pathIndexCache;

	int	speed;		   // 移动速度
	boolean	blocked;
	boolean	visible;
	boolean	active;
	boolean	paused;
	boolean	moving;

    int	posX, posY;
    int	stepCounter;

	boolean	following, finished;
	Script pathListener;

	/**
	 * Parallel waypoint coordinates, walked in order by targetIndex; both arrays need the same
	 * length.
	 */
	int[]				targetXs;
	int[]				targetYs;
	int					targetIndex;

	boolean	hasSteps;
	int	stepIndex;
	/**
	 * Parallel arrays indexed by stepIndex: facing, remaining distance, largest move per call, and
	 * whether to move against the facing.
	 */
	int[] stepDirections;
	int[] stepCounts;
	boolean[] reverseSteps;
	int[] stepLimits;
	int	stepIndexCount;
	boolean	stopped;

	int hp, maxHp;
	int attackPower;

	public WalkingActor() {
		hitArea = BaseCanvas.fullArea;
	}

	// hands the new position to one of the three movers selected by the flags
	private void dispatchMove(WalkingActor actor, int targetX, int targetY, boolean primary, boolean secondary) {
		if(primary) {
			Game.frontLayer.place(actor, targetX, targetY);
		} else if(secondary) {
			Game.backLayer.place(actor, targetX, targetY);
		} else {
			Game.middleLayer.place(actor, targetX, targetY);
		}

	}

	/**
	 * setup runs first; activate(true) registers with SpriteRegistry and picks the sequence for
	 * the current direction; the animation is then rewound and applied.
	 */
	void begin() {
		setup();
		activate(true);
		rewind();
		manager.apply(this);
	}

	public void onStep(int stepX, int stepY) {
	}

	public void startPath(Script pathListener, int[] targetXs, int[] targetYs) {
		this.following = true;
		this.pathListener = pathListener;
		this.targetXs = targetXs;
		this.targetYs = targetYs;
		this.targetIndex = 0;

		int newDirection;
		// Faces vertically only when already in the target's column, otherwise horizontally, so
		// legs go x first; from (0,0) toward (5,8) it faces right (3).
		if(this.x == targetXs[this.targetIndex]) {
			newDirection = y<targetYs[this.targetIndex]?1:0;
		}else {
			newDirection = x < targetXs[this.targetIndex]?3:2;
		}
		this.direction = newDirection;
		this.state = 1;// moving
		this.begin();
		System.out.println("move Dir:" +direction+" speed:" +speed);
	}

	/**
	 * Starts from this.x/this.y, not the actor argument; negative steps move opposite to dir, and
	 * an unknown dir leaves the current position.
	 */
	public void computeMove(WalkingActor actor,int dir,int steps) {
		this.posX = this.x;
		this.posY = this.y;
		switch(dir) {
		case 0: {// up
			this.posY -= steps;
			break;
		}
		case 1: {// down
			this.posY += steps;
			break;
		}
		case 2: {// left
			this.posX -= steps;
			break;
		}
		case 3: {// right
			this.posX += steps;
			break;
		}
		}
	}

    @Override
	public void paint(Graphics g,int bx,int by) {
		drawAt(g, bx, by);
	}

	void activate(boolean register) {
		if(register) { 

			SpriteRegistry.getInstance().load(this.manager.count, this);
		}

		this.seqId = this.manager.getShort(this.direction, 0);
		this.stepCounter = 0;
		this.resetAnimation();
	}

	public void step(boolean primary, boolean secondary) {
		// Ends only when the last segment's count is spent: goes idle, then runs the scene's
		// pending event and drops it unless it is persistent.
		if(this.stepCounts[this.stepIndex] == 0 && this.stepIndex >= this.stepCounts.length - 1) {
			this.state = 2;
			this.begin();
			this.hasSteps = false;
			if(Game.scene.pendingEvent != null) {
				Game.scene.pendingEvent.run(0 , 0 , null);
				if(!Game.scene.pendingEvent.persistent) {
					Game.scene.pendingEvent = null;
				}
			}
		} else {
			if(this.state != 1) {// moving
				this.state = 1;
				this.begin();
			}

			// Skips one spent segment in the same call; a following zero-count segment then moves
			// by zero.
			if(this.stepCounts[this.stepIndex] == 0) {
				++this.stepIndex;
			}

			int amount;
			int dir = this.stepDirections[this.stepIndex];
			if(this.direction != dir) {
				this.direction = dir;
				this.refresh();
			}
			// Moves at most the limit per call: a count of 10 with a limit of 4 moves 4, 4, then
			// 2.
			if(this.stepCounts[this.stepIndex] > this.stepLimits[this.stepIndex]) {
				amount = this.stepLimits[this.stepIndex];
				this.stepCounts[this.stepIndex] -= this.stepLimits[this.stepIndex];
			} else {
				amount = this.stepCounts[this.stepIndex];
				this.stepCounts[this.stepIndex] = 0;
			}

			if(this.reverseSteps[this.stepIndex]) {
				this.computeMove(this, this.direction, -amount);
			} else {
				this.computeMove(this, this.direction, amount);
			}

			this.dispatchMove(this, this.posX, this.posY, primary, secondary);
		}
	}

	public void setSteps(int[] directions, int[] counts, int[] limits, boolean[] reverse) {
		// The arrays are stored as given, and step decrements counts in place.
		this.stepIndex = 0;
		this.hasSteps = true;
		this.stepDirections = directions;
		this.stepCounts = counts;
		this.stepLimits = limits;
		this.reverseSteps = reverse;
	}

	void refresh() {
		this.activate(false);
		this.manager.apply(this);
	}

	public void moveToTarget(boolean primary, boolean secondary) {
		int dx = Math.abs(this.x - this.targetXs[this.targetIndex]);
		int dy = Math.abs(this.y - this.targetYs[this.targetIndex]);
		// closer than one step on both axes: snap onto the target point
		if(dx < this.speed && dy < this.speed) {
			this.posX = this.targetXs[this.targetIndex];
			this.posY = this.targetYs[this.targetIndex];
			dx = 0;
			dy = 0;
		}

		// On the last waypoint, the listener gets the actor's name, following ends, and the final
		// entries of the caller's arrays are zeroed.
		if(dx == 0 && dy == 0 && this.targetIndex == this.targetXs.length - 1) {
			System.out.println(this.name +"移动结束\ufffd?");
			this.dispatchMove(this, this.posX, this.posY, primary, secondary);
			this.pathListener.run(0, this.offsetX, this.name);
			this.following = false;
			this.pathListener = null;
			this.targetXs[this.targetIndex] = 0;
			this.targetYs[this.targetIndex] = 0;
			this.state = 2;// idle
			this.begin();
			return;
		}

		// At an intermediate waypoint it only turns toward the next one, vertically if already in
		// its column, and does not move this call.
		if(dx == 0 && dy == 0) {
			this.dispatchMove(this, this.posX, this.posY, primary, secondary);
			++this.targetIndex;
			dx = Math.abs(this.x - this.targetXs[this.targetIndex]);
			dy = Math.abs(this.y - this.targetYs[this.targetIndex]);
			if(dx == 0) {
				this.direction = this.y - this.targetYs[this.targetIndex] < 0 ?1 : 0;
				this.refresh();
			} else {
				this.direction = this.x - this.targetXs[this.targetIndex] > 0 ?  2 : 3;
				this.refresh();
			}
		} else {
			// When the current leg is shorter than one step, it snaps that axis, keeps the other,
			// and turns onto the other axis toward the target.
			if(this.direction == 2 || this.direction == 3) {
				if(dx < this.speed) {
					this.posX = this.targetXs[this.targetIndex];
					this.posY = this.y;
					this.dispatchMove(this, this.posX, this.posY, primary, secondary);
					System.out.println(name +"X到位");
					this.direction = this.y <= this.targetYs[this.targetIndex]?1 : 0;
					this.refresh();
					return;
				}
			} else {
				if(dy < this.speed) {
					this.posY = this.targetYs[this.targetIndex];
					this.posX = this.x;
					this.dispatchMove(this, this.posX, this.posY, primary, secondary);
					System.out.println(name +"Y到位");
					this.direction = this.x <= this.targetXs[this.targetIndex] ? 3: 2;
					this.refresh();
					return;
				}
			}
			this.computeMove(this, this.direction, this.speed);
			this.dispatchMove(this, this.posX, this.posY, primary, secondary);
            System.out.println(name +" " +x +"," +y);
		}
	}

	void setup() {
	}

	public void onTick() {
	}

	@Override
	public void resetAnimation() {
		if(this.listener != null) {
			this.listener.run(0, this.offsetX, this);
		}

		if(!this.finished) {
			// nextAnimSet is nulled after the swap, so a queued set applies once even though
			// hasNext stays true.
			if(this.hasNext && this.nextAnimSet != null) {
				this.animSet =  this.nextAnimSet;
				this.seqId = this.nextSeqId;
				this.nextAnimSet = null;
				finished = false;
				this.rewind();
				this.begin();
			}

			super.resetAnimation();
		}
	}

	public void onStart() {}

	public void onPause() {}

	public void onResume() {}

	public void redraw() {
		this.manager.apply(this);
	}
}
