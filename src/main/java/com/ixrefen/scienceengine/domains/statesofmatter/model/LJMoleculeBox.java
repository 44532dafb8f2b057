package com.ixrefen.scienceengine.domains.statesofmatter.model;

import com.ixrefen.scienceengine.core.model.IScience2DModel;

/**
 * Dynamics of solid-liquid-gas phase transition in a small number
 * of molecules in a box.
 * <p>
 * Molecules interact via Lennard-Jones interaction.
 */
public class LJMoleculeBox extends AbstractMoleculeBox {
    protected static final float LJ_CUTOFF = 1.5f;
    protected static final float LJ_CUTOFF_SQUARED = LJ_CUTOFF * LJ_CUTOFF;

    // Shift added to the truncated LJ potential energy
    protected static final float LJ_CUTOFF_CORRECTION = 0.01631689f;

    // Force over r at the repulsive cutoff distance 1.0438896
    static final float MIN_LJ_FORCE_OVER_R = (float) (48 / Math.pow(1.0438896f, 14)
            - 24 / Math.pow(1.0438896f, 8));

    // Potential energy used at and below the repulsive cutoff distance 1.0438896
    static final float MIN_LJ_POTENTIAL_ENERGY = (float) (4 / Math.pow(1.0438896f, 12)
            - 4 / Math.pow(1.0438896f, 6) + LJ_CUTOFF_CORRECTION);

    private float wallForce;

    public LJMoleculeBox(IScience2DModel spaceModel, String name, int N) {
    	super(spaceModel, name, N);
	}

    /**
     * Wall forces must run first: they overwrite ax and ay, and the molecule pair loop then adds
     * to them. Reversed, pair forces would be lost.
     */
    float computeAccelerations() {
		float potentialEnergy = computeWallForces();
		potentialEnergy += computeInterMolecularForces();
		return potentialEnergy;
    }

    public float getWallForce() {
		return wallForce;
    }

    private float computeInterMolecularForces() {
		float potentialEnergy = 0f;
		Molecule m[] = molecules;

		// MOLECULE-MOLECULE interaction force
		for (int i = 0; i < N; i++) {
			// Each pair is visited once (j < i); the force goes to i and its opposite to j, so
			// momentum balances.
			for (int j = 0; j < i; j++) {
				float dx = m[i].x - m[j].x;
				float dy = m[i].y - m[j].y;
				float r2 = dx * dx + dy * dy;
				if (r2 < LJ_CUTOFF_SQUARED) {
					float fx, fy, pe;
					// 1.0897056 is 1.0438896 squared, so below the repulsive cutoff force over r
					// and energy are fixed at their cutoff values, keeping close pairs from
					// blowing up.
					if (r2 < 1.0897056f) {
						// Limiting the LJ force to maximum value below the repulsive cutoff
						fx = MIN_LJ_FORCE_OVER_R * dx;
						fy = MIN_LJ_FORCE_OVER_R * dy;
						pe = MIN_LJ_POTENTIAL_ENERGY;
					} else {
						// LJ - compute force and potential energy - loop unrolled
						float r2inv = 1 / r2;
						float r6inv = r2inv * r2inv * r2inv;
						// 48(r^-12 - 0.5 r^-6)/r^2, the LJ force divided by r; at r2 = 2^(1/3),
						// r6inv = 0.5 and the force is zero.
						float ljForceOverR = 48 * (r6inv - 0.5f) * r6inv * r2inv;
						fx =  ljForceOverR * dx;
						fy =  ljForceOverR * dy;
						// LJ_CUTOFF_CORRECTION as r < LJ_CUTOFF which truncates the LJ potential.
						pe = 4 * r6inv * (r6inv - 1) + LJ_CUTOFF_CORRECTION;
					}  
					// Assume unit mass here for acceleration = force/mass
					m[i].ax += fx;
					m[i].ay += fy;
					m[j].ax -= fx;
					m[j].ay -= fy;
					potentialEnergy += pe;
				}
			}
		}
		return potentialEnergy;
    }

    private float computeWallForces() {
		float pe = 0f;
		// Reset every step because computeLJWallForce only adds to it.
		wallForce = 0;

		for (Molecule m : molecules) {
			pe += computeLJWallForce(m);
		}
		return pe;
    }

    protected float computeLJWallForce(Molecule m) {
		// Particle-wall forces apply within 1.122462 of a wall, with distance
		// clamped at the repulsive cutoff 1.0438896; gravity of 0.15 acts downward
		float pe = 0f;
		float mWallForce = 0f;

		// 1.122462 is about 2^(1/6), where the wall term is zero; left and right walls are
		// exclusive, so a molecule feels at most one.
		if (m.x < 1.122462f) {
			float dx = Math.max(m.x, 1.0438896f);
			m.ax = (float)(48/Math.pow(dx, 13) - 24/Math.pow(dx, 7));
			pe += (4/Math.pow(dx, 12)
					- 4/Math.pow(dx, 6) + 1);
			mWallForce += m.ax;
		} 
		else if (boxWidth - m.x < 1.122462f) {
			float dx = Math.max(boxWidth - m.x, 1.0438896f);
			m.ax = - (float)(48/Math.pow(dx, 13) - 24/Math.pow(dx, 7));
			pe += (4/Math.pow(dx, 12)
					- 4/Math.pow(dx, 6) + 1);
			mWallForce -= m.ax;
		} 
		else {
			// No horizontal force away from the walls
			m.ax = 0;
		}	

		if (m.y < 1.122462f) {
			float dy = Math.max(m.y, 1.0438896f);
			// The 0.15 gravity is part of ay here, so it also goes into the wall force total.
			m.ay = 
				(float)(48/Math.pow(dy, 13) - 24/Math.pow(dy, 7)
				- 0.15f);
			pe += (4/Math.pow(dy, 12)
					- 4/Math.pow(dy, 6) + 1);
			mWallForce += m.ay;
		}
		else if (boxHeight - m.y < 1.122462f) {
			float dy = Math.max(boxHeight - m.y, 1.0438896f);
			m.ay = 
				(float)(-(48/Math.pow(dy, 13) - 24/Math.pow(dy, 7))
				- 0.15f);
			pe += (4/Math.pow(dy, 12)
					- 4/Math.pow(dy, 6) + 1);
			mWallForce -= m.ay;
		}
		else {
			// Away from the walls only gravity acts
			m.ay = - 0.15f;
		}		
		wallForce += mWallForce;
		return pe;
	}

}
